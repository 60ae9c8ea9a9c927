#!/usr/bin/env bash
# Makes the stand-in drone's camera files with Debian's ffmpeg (apt-get install ffmpeg): ffmpeg's
# own test pattern, in the sizes the drone's type replies stand for (1280x720 for the H.264 and HEVC
# types, 640x480 for the VGA2 JPEG type), 25 fps. SEI units are left out so each key frame starts
# SPS/PPS(+VPS) + IDR slice within the first 128 bytes, as VideoStreamHandle parses it.
set -e
cd "$(dirname "$0")"
ffmpeg -hide_banner -loglevel error -y -f lavfi -i testsrc=size=1280x720:rate=25 -t 2 -c:v libx264 -profile:v baseline -g 25 -bf 0 \
  -x264-params "sliced-threads=0:threads=1" -pix_fmt yuv420p -bsf:v "filter_units=remove_types=6" -f h264 drone1280x720.h264
ffmpeg -hide_banner -loglevel error -y -f lavfi -i testsrc=size=1280x720:rate=25 -t 2 -c:v libx265 -g 25 -bf 0 \
  -x265-params "info=0:log-level=error:frame-threads=1:pools=none" -pix_fmt yuv420p -bsf:v "filter_units=remove_types=39|40" -f hevc drone1280x720.hevc
ffmpeg -hide_banner -loglevel error -y -f lavfi -i testsrc=size=640x480:rate=25 -t 0.4 -c:v mjpeg -q:v 8 -pix_fmt yuvj420p -f mjpeg drone640x480.mjpeg
