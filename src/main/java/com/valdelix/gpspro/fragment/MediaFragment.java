/*
 * Shows local photos and videos in two swipeable tabs, with a blurred header, an edit mode and a
 * button that opens remote media. Each time the fragment becomes visible it asks for media
 * permissions; the first grant builds the photo and video pages, the edit dialog and the listeners
 * registered with EditListenerUtils. Edit state goes through EditListenerUtils.setEdit to the
 * current page index, and mEditListener reacts by showing the dialog and locking page switching.
 * Dialog actions, activity results and header refreshes go to the current page: index 0 for
 * photos, any other for videos.
 */
package com.valdelix.gpspro.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.flyco.tablayout.SlidingTabLayout;
import com.photoalbum.activity.RemoteMediaActivity;
import com.photoalbum.dialog.LoadingDialog;
import com.photoalbum.entity.Setting;
import com.photoalbum.fragment.BaseFragment;
import com.photoalbum.fragment.PhotoFragment;
import com.photoalbum.fragment.VideoFragment;
import com.photoalbum.listener.EditListener;
import com.photoalbum.listener.OnRefreshListener2;
import com.photoalbum.utils.EditListenerUtils;
import com.photoalbum.view.CustomViewPager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.activity.VideoPlayFilterActivity;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.utils.ToastUtils;
import com.valdelix.gpspro.view.dialog.MediaEditDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 媒体界面
 */
public class MediaFragment extends BaseFragment {
    @BindView(R.id.btn_back)
    CustomButton btnBack;
    @BindView(R.id.btn_remote)
    CustomButton btnRemote;
    @BindView(R.id.btn_edit)
    CustomButton btnEdit;
    @BindView(R.id.sliding_layout)
    SlidingTabLayout slidingLayout;
    @BindView(R.id.view_pager)
    CustomViewPager viewPager;
    Unbinder unbinder;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    /**
     * Tab titles by page index, 0 for photo and 1 for video; filled when the pages are built.
     */
    private String[] mTitle = new String[2];
    /**
     * Stays empty until permissions are first granted; once non-empty, the pages and listeners
     * already exist.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private PhotoFragment photoFragment;
    private VideoFragment videoFragment;
    /**
     * Shared by the edit button, dismiss and the dialog's onDismiss; it is toggled locally and
     * never read back from the pages.
     */
    private boolean isEdit = false;
    private MediaEditDialog mMediaEditDialog;
    /**
     * Flipped by each select-all tap and reset to false whenever edit mode ends.
     */
    private boolean isSelectedAll = false;
    /**
     * Holds the latest permission request so that onDestroyView can cancel it.
     */
    private Disposable disposable;
    private LoadingDialog loadingDialog;

    /**
     * Stores type under "finish"; only a value of 1 makes initView show the back button.
     */
    public static MediaFragment getInstance(int type) {
        MediaFragment mediaFragment = new MediaFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("finish", type);
        mediaFragment.setArguments(bundle);
        return mediaFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Runs on every showing, not just once. Permissions are requested again each time, the header
     * falls back to the default image before any page reports its first file, and the remote
     * button is made visible.
     */
    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible) {
            setPermissions();
            setHeadBg(null);
            refresh();
        }
    }

    @Override
    protected void initView() {
        if (getArguments() != null && getArguments().getInt("finish", 0) == 1) {
            btnBack.setVisibility(View.VISIBLE);
        }
    }

    public void refresh() {
        btnRemote.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves edit mode on the current page; like the edit button, it treats every page other than
     * 0 as page 1.
     */
    public void dismiss() {
        isEdit = false;
        if (viewPager.getCurrentItem() == 0) {
            EditListenerUtils.setEdit(0, isEdit);
        } else {
            EditListenerUtils.setEdit(1, isEdit);
        }
    }

    /**
     * From API 33 (TIRAMISU) the code asks for the granular READ_MEDIA_* permissions, since
     * storage permissions no longer cover media there; older versions ask for external storage
     * read and write. RxPermissions emits one Boolean, which is true only when every listed
     * permission is granted.
     */
    private void setPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            disposable = new RxPermissions(requireActivity())
                    .request(Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(consumer, throwable);

        } else {
            disposable = new RxPermissions(requireActivity())
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(consumer, throwable);
        }
    }


    /**
     * An error in the permission stream shows the same toast as a refusal.
     */
    Consumer<Throwable> throwable = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            ToastUtils.showLongSafe(requireActivity().getString(R.string.permissions_error));
        }
    };

    Consumer<Boolean> consumer = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean granted) throws Exception {
            if (granted) {
                if (!mFragments.isEmpty()) return; // pages set up on an earlier showing; adding them again broke the tabs

                // initMainSaveFilePath runs before SAVE_PATH is read into the album settings,
                // which also set span counts of 4 for photo, video and remote.
                MyApplication.getInstance().initMainSaveFilePath();
                Setting.getInstance()
                        .savePath(MyApplication.SAVE_PATH)
                        .mp4(VideoPlayFilterActivity.class)
                        .spanCountPhoto(4)
                        .spanCountVideo(4)
                        .spanCountRemote(4)
                        .dateColor(Color.BLACK);

                // Assigning the fields inside add keeps photoFragment and videoFragment pointing
                // at the same objects the adapter shows, which the dialog and refresh callbacks
                // rely on.
                mFragments.add(photoFragment = new PhotoFragment());
                mFragments.add(videoFragment = new VideoFragment());

                mTitle[0] = getString(R.string.photo);
                mTitle[1] = getString(R.string.video);
                // The child fragment manager is used because the pages are nested in this
                // fragment. The tab layout is attached after the adapter because it takes its
                // titles from it.
                viewPager.setAdapter(new InnerPagerAdapter(getChildFragmentManager(), mFragments, mTitle));
                slidingLayout.setViewPager(viewPager);
                mMediaEditDialog = new MediaEditDialog(getContext());
                mMediaEditDialog.setOnMediaEditListener(onMediaEditListener);
                // mEditListener is removed again in onDetach.
                EditListenerUtils.addListener(mEditListener);
                EditListenerUtils.setOnRefreshListener(onRefreshListener);
            } else {
                // 被禁止授权
                ToastUtils.showLongSafe(requireActivity().getString(R.string.permissions_error));
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife-bound views are null after this, so callbacks arriving later must not touch
        // them: a permission answer still pending is dropped.
        if (disposable != null) disposable.dispose();
        unbinder.unbind();
    }

    @OnClick({R.id.btn_back, R.id.btn_edit, R.id.btn_remote})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_edit:
                // Flips edit mode and pushes it to the current page index: 0 for photos, or 1 for
                // any other page.
                isEdit = !isEdit;
                if (viewPager.getCurrentItem() == 0) {
                    EditListenerUtils.setEdit(0, isEdit);
                } else {
                    EditListenerUtils.setEdit(1, isEdit);
                }
                break;
            case R.id.btn_remote:

                startActivity(new Intent(getActivity(), RemoteMediaActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * Pairs with addListener in the permission callback, so EditListenerUtils stops calling this
     * fragment once it leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.d("onDetach");
        EditListenerUtils.removeListener(mEditListener);
    }

    /**
     * Reacts to an edit change for a page. Entering edit mode shows the action dialog; leaving it
     * dismisses the dialog and clears select-all. Paging is disabled while editing, and so is the
     * other tab's title container. For example, editing position 0 disables the container of tab
     * 1, so neither a swipe nor a tab tap can switch pages mid-selection.
     */
    EditListener mEditListener = new EditListener() {
        @Override
        public void onEdit(int position, boolean isEdit) {
            if (isEdit) {
                mMediaEditDialog.show();
            } else {
                mMediaEditDialog.dismiss();
                isSelectedAll = false;
            }
            btnEdit.setImageResource(isEdit ? R.drawable.ic_media_edit_press : R.drawable.ic_media_edit_normal);
            viewPager.setPagingEnabled(!isEdit);
            ((RelativeLayout) slidingLayout.getTitleView(position == 0 ? 1 : 0).getParent()).setEnabled(!isEdit);
        }
    };


    /**
     * Each dialog action goes to the page currently shown; the null checks cover a tap made before
     * the pages have been built.
     */
    MediaEditDialog.OnMediaEditListener onMediaEditListener = new MediaEditDialog.OnMediaEditListener() {
        @Override
        public void onDelete() {
            if (viewPager.getCurrentItem() == 0) {
                if (photoFragment != null) {
                    photoFragment.onDelete();
                }
            } else {
                if (videoFragment != null) {
                    videoFragment.onDelete();

                }
            }
        }

        @Override
        public void onAll() {
            // The first tap selects all items on the current page, the next tap deselects them,
            // and so on.
            isSelectedAll = !isSelectedAll;
            if (viewPager.getCurrentItem() == 0) {
                if (photoFragment != null) {
                    photoFragment.onSelectAll(isSelectedAll);
                }
            } else {
                if (videoFragment != null) {
                    videoFragment.onSelectAll(isSelectedAll);
                }
            }
        }

        @Override
        public void onShare() {
            if (viewPager.getCurrentItem() == 0) {
                if (photoFragment != null) {
                    photoFragment.onShare();
                }
            } else {
                if (videoFragment != null) {
                    videoFragment.onShare();
                }
            }
        }

        // Resets only this fragment's flags; the pages are not told through EditListenerUtils
        // here.
        @Override
        public void onDismiss() {
            isEdit = false;
            isSelectedAll = false;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair requestCode 101 with resultCode 102 is forwarded, and only to the page
        // currently shown.
        if (requestCode == 101 && resultCode == 102) {
            if (viewPager.getCurrentItem() == 0) {
                if (photoFragment != null) {
                    photoFragment.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                if (videoFragment != null) {
                    videoFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * When a page reports a refresh, the header is rebuilt from that page's first file, with
     * position 0 meaning photos and any other value meaning videos.
     */
    OnRefreshListener2 onRefreshListener = new OnRefreshListener2() {
        @Override
        public void onRefresh(int position) {
            if (position == 0) {
                if (photoFragment != null) {
                    setHeadBg(photoFragment.getFirstFilePath());
                }
            } else {
                if (videoFragment != null) {
                    setHeadBg(videoFragment.getFirstFilePath());
                }
            }
        }
    };
    /**
     * A null file shows the default header drawable; a real file is loaded with that drawable as
     * its error fallback. Both cases are blurred with radius 25 and sampling 3. The getActivity
     * check skips the load while the fragment is not attached, where Glide.with(this) would throw.
     */
    public void setHeadBg(File file) {
        if (file != null) {
            if (getActivity() != null)
                Glide.with(this)
                        .load(file)
                        .error(R.drawable.ic_gallery_top)
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                        .into(ivHead);
        } else {
            if (getActivity() != null)
                Glide.with(this).load(R.drawable.ic_gallery_top)
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                        .into(ivHead);
        }
    }

    /**
     * Serves pages and titles from the fragment's own list and array, which are held by reference
     * rather than copied.
     */
    class InnerPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<>();
        private String[] titles;


        public InnerPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * POSITION_NONE makes the ViewPager treat every page as changed when the adapter is
         * notified, so the page views are rebuilt.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        // pages are kept, never destroyed
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
