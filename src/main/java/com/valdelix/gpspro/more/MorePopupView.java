/*
 * Shows a centered popup grid of feature entries. On creation it picks the portrait or landscape
 * set of parallel icon, text and type arrays, drops entries that the current
 * MyApplication.lgDroneType or vsDroneType does not allow, and binds the rest to a MoreAdapter. A
 * tap posts the tapped MoreBean on RxBus instead of acting here. Callers keep the grid in step
 * with app state through setUiSelected and setUiIcon. These find entries in the filtered mList and
 * refresh only those rows, and they do nothing until onCreate has built the adapter.
 */
package com.valdelix.gpspro.more;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.activity.adapter.MoreAdapter;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.rx.RxBus;
import com.valdelix.gpspro.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MorePopupView extends CenterPopupView {
    /**
     * Stays null until onCreate runs initView, and the setUi methods test it so that calls made
     * before the popup is built are skipped.
     */
    private MoreAdapter moreAdapter;

    /**
     * icons, text and types are parallel: index i of each describes one entry. All three must keep
     * the same length (21) and order, or the loop in initView throws
     * ArrayIndexOutOfBoundsException. ic_more_find_drone appears twice, once for FIND_DRONE and
     * once for FIND_DRONE_IPAD.
     */
    private Integer[] icons = {R.drawable.ic_more_rev, R.drawable.ic_more_3d, R.drawable.ic_more_point, R.drawable.ic_more_follow, R.drawable.ic_more_around, R.drawable.ic_more_ges, R.drawable.ic_more_unlock, R.drawable.ic_more_rocker,R.drawable.ic_more_find_drone,R.drawable.ic_more_speed_1,R.drawable.ic_more_music,R.drawable.ic_more_camera_adjust,R.drawable.ic_more_switch_camera,R.drawable.ic_more_vision_obstacle,R.drawable.ic_far,R.drawable.ic_spiral,R.drawable.ic_sky,R.drawable.ic_comet,R.drawable.ic_headless,R.drawable.ic_live_off,R.drawable.ic_more_find_drone};
    /**
     * These are the portrait counterparts of icons, text and types, with 13 entries each and the
     * same parallel rule. They offer a subset of the landscape features, leaving out _3D, POINT,
     * ROCKER, FIND_DRONE, MUSIC, VISION_OBSTACLE, LIVE and FIND_DRONE_IPAD.
     */
    private Integer[] icons_port = {R.drawable.ic_more_rev, R.drawable.ic_more_follow, R.drawable.ic_more_around, R.drawable.ic_more_ges, R.drawable.ic_more_unlock,R.drawable.ic_more_speed_1,R.drawable.ic_more_switch_camera,R.drawable.ic_more_camera_adjust,R.drawable.ic_far,R.drawable.ic_spiral,R.drawable.ic_sky,R.drawable.ic_comet,R.drawable.ic_headless};
    private Integer[] text = {R.string.more_reverse, R.string.more_3d, R.string.more_point, R.string.more_follow, R.string.more_around, R.string.more_gestures, R.string.more_unlock, R.string.more_rocker,R.string.find_drone,R.string.more_speed,R.string.more_music,R.string.more_camera_adjust,R.string.more_switch_camera,R.string.more_vision_obstacle,R.string.text_far,R.string.text_spiral,R.string.text_sky,R.string.text_comet,R.string.text_headless, R.string.live, R.string.find_drone_ipad};
    private Integer[] text_port = {R.string.more_reverse, R.string.more_follow, R.string.more_around, R.string.more_gestures, R.string.more_unlock,R.string.more_speed,R.string.more_switch_camera,R.string.more_camera_adjust, R.string.text_far,R.string.text_spiral,R.string.text_sky,R.string.text_comet,R.string.text_headless};
    /**
     * An entry's array index is unrelated to MoreType.getPosition. For example, SWITCH_CAMERA sits
     * at index 12 here but has position 8.
     */
    private MoreType[] types = {MoreType.REV, MoreType._3D, MoreType.POINT, MoreType.FOLLOW, MoreType.AROUND, MoreType.GESTURE, MoreType.UNLOCK, MoreType.ROCKER, MoreType.FIND_DRONE, MoreType.SPEED,MoreType.MUSIC,MoreType.CAMERA_ADJUST,MoreType.SWITCH_CAMERA, MoreType.VISION_OBSTACLE,MoreType.FAR_FLY,MoreType.SPIRAL_FLY,MoreType.SKY_FLY,MoreType.COMET_MODE,MoreType.HEADLESS,MoreType.LIVE,MoreType.FIND_DRONE_IPAD};
    private MoreType[] types_port = {MoreType.REV,MoreType.FOLLOW,MoreType.AROUND,MoreType.GESTURE,MoreType.UNLOCK,MoreType.SPEED,MoreType.SWITCH_CAMERA,MoreType.CAMERA_ADJUST,MoreType.FAR_FLY,MoreType.SPIRAL_FLY,MoreType.SKY_FLY,MoreType.COMET_MODE,MoreType.HEADLESS};
    /**
     * Holds only the entries that pass the filters, and adapter row positions are taken to be
     * indices into this list, not into the source arrays. It is null before onCreate.
     */
    private List<MoreBean> mList;

    public MorePopupView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initView();
    }

    @Override
    protected int getMaxWidth() {
        // Landscape means the pixel width is strictly greater than the height, so a square screen
        // takes the else branch. The landscape cap is two thirds of the display width with integer
        // division, e.g. 2400 px wide gives 1600.
        if(ScreenUtils.getPxWidth(getContext())>ScreenUtils.getPxHeight(getContext())){
            return getResources().getDisplayMetrics().widthPixels*2/3;
        }else{
            // Portrait subtracts a fixed 260 px from the screen width, e.g. 1080 gives 820.
            return ScreenUtils.getPxWidth(getContext())-260;
        }
    }

    @Override
    protected int getMaxHeight() {
        if(ScreenUtils.getPxWidth(getContext())>ScreenUtils.getPxHeight(getContext())){
            // For example, a display 1080 px tall gives a cap of 720.
            return getResources().getDisplayMetrics().heightPixels*2/3;
        }else{
            // Portrait caps the height at one third of the screen height, e.g. 2340 gives 780.
            return ScreenUtils.getPxHeight(getContext())/3;
        }
    }

    private void initView() {
        // Both ids must exist in dialog_more_layout, because findViewById returns null otherwise
        // and the calls that follow throw.
        RecyclerView rv = findViewById(R.id.rv_more);
        LinearLayout ll = findViewById(R.id.ll_more);
        ll.setBackgroundResource(R.drawable.draw_unlock_bg);
        if(ScreenUtils.getPxWidth(getContext())>ScreenUtils.getPxHeight(getContext())){
            // Uses 5 columns in landscape and 3 otherwise, with the same width > height test as
            // the size caps.
            rv.setLayoutManager(new GridLayoutManager(getContext(),5));
        }else{
            rv.setLayoutManager(new GridLayoutManager(getContext(),3));
        }
        // Only the entries supported by the connected drone model are shown
        mList = new ArrayList<>();
        // This test is width < height, so a square screen gets the 3-column grid from above but
        // the full landscape arrays.
        if(ScreenUtils.getPxWidth(getContext())<ScreenUtils.getPxHeight(getContext())){
            // The loop bound comes from icons_port alone, so text_port and types_port must be at
            // least as long.
            for (int i = 0; i < icons_port.length; i++) {
                MoreBean mb = new MoreBean();
                mb.setIcon(icons_port[i]);
                mb.setText(text_port[i]);
                mb.setType(types_port[i]);
                // Each bean holds a reference back to this popup, so whoever receives it from
                // RxBus can reach the popup.
                mb.setPopupView(this);
                if(types_port[i] == MoreType.SWITCH_CAMERA){
                    // SWITCH_CAMERA uses a deny list: any listed model or vsDroneType 11 hides it,
                    // and every other model shows it. equals needs an exact match, while contains
                    // also matches a longer type string that includes the code.
                    if(MyApplication.vsDroneType == 11 || MyApplication.lgDroneType.equals("HC7280HM") || MyApplication.lgDroneType.equals("TQM101FX") || MyApplication.lgDroneType.equals("TQM102FX")|| MyApplication.lgDroneType.equals("HC7581HM") || MyApplication.lgDroneType.contains("HC7582HM") || MyApplication.lgDroneType.equals("HC7282HM") || MyApplication.lgDroneType.contains("HC7584HM") || MyApplication.lgDroneType.contains("HC7586HM") ){

                    }else{
                        mList.add(mb);
                    }
                }else  if(types_port[i] == MoreType.REV){
                    // REV is hidden only when the type string contains HC7582HM.
                    if(MyApplication.lgDroneType.contains("HC7582HM")){

                    }else{
                        mList.add(mb);
                    }
                }else if(types_port[i] == MoreType.CAMERA_ADJUST){
                    // CAMERA_ADJUST uses an allow list, the reverse of the branches above, so a
                    // model that is not listed never gets this entry.
                    if(MyApplication.lgDroneType.equals("TQM1RQFX") || MyApplication.lgDroneType.equals("TQM1RUFX") || MyApplication.lgDroneType.equals("HC7280HM")
                            || MyApplication.lgDroneType.equals("HC727XFX") || MyApplication.lgDroneType.equals("HC7277FX") || MyApplication.lgDroneType.equals("HC773DFX") || MyApplication.lgDroneType.equals("HC773WFX")
                    || MyApplication.lgDroneType.equals("HC7577FX") || MyApplication.lgDroneType.equals("HC7590FX") || MyApplication.lgDroneType.equals("HC7361HM") || MyApplication.lgDroneType.equals("HC7362HM") || MyApplication.lgDroneType.equals("HC6771HM")
                    || MyApplication.vsDroneType == 11 || MyApplication.lgDroneType.equals("TQM101FX") || MyApplication.lgDroneType.equals("TQM102FX")|| MyApplication.lgDroneType.equals("HC7581HM") || MyApplication.lgDroneType.equals("HC7582HM")
                    || MyApplication.lgDroneType.contains("HC7572FX") || MyApplication.lgDroneType.contains("HC7769FX") || MyApplication.lgDroneType.equals("HC7282HM") || MyApplication.lgDroneType.equals("HC7584HM")
                    || MyApplication.lgDroneType.equals("HC7586HM")|| MyApplication.lgDroneType.equals("TQ01RQFX") ||  MyApplication.lgDroneType.equals("KY7913FX") ||  MyApplication.lgDroneType.equals("KY7733FX") ||  MyApplication.lgDroneType.equals("KY9083FX") || MyApplication.lgDroneType.equals("KY7375FX") || MyApplication.lgDroneType.equals("KY7583FX") || MyApplication.lgDroneType.contains("KY7763FX")){
                        mList.add(mb);
                    }
                }else if(types_port[i] == MoreType.VISION_OBSTACLE){
                    if(MyApplication.lgDroneType.contains("HC7322HM") || MyApplication.lgDroneType.equals("HC775VFX") || MyApplication.lgDroneType.equals("HC7590FX")
                            || MyApplication.lgDroneType.equals("HC7261HM") || MyApplication.lgDroneType.equals("HC7371HM") || MyApplication.lgDroneType.contains("HC7372HM")
                            || MyApplication.lgDroneType.contains("HC7262HM") || MyApplication.lgDroneType.contains("HC7572FX") || MyApplication.lgDroneType.contains("HC7282HM") || MyApplication.lgDroneType.contains("KY7323FX") || MyApplication.lgDroneType.contains("KY7373FX") || MyApplication.lgDroneType.equals("KY7913FX") ||  MyApplication.lgDroneType.equals("KY7733FX") ||  MyApplication.lgDroneType.equals("KY9083FX")){
                        mList.add(mb);
                    }
                }else if(types_port[i] == MoreType.FAR_FLY){
                    // FAR_FLY, SPIRAL_FLY, SKY_FLY and COMET_MODE share the same three-model allow
                    // list, and HEADLESS adds KY7583FX. For example, with lgDroneType "HC7582HM"
                    // in portrait, REV and SWITCH_CAMERA drop out and all the rest stay, which
                    // leaves 11 of the 13 entries.
                    if(MyApplication.lgDroneType.equals("HC7582HM")|| MyApplication.lgDroneType.contains("HC7584HM") || MyApplication.lgDroneType.equals("HC7586HM")){
                        mList.add(mb);
                    }
                }else if(types_port[i] == MoreType.SPIRAL_FLY){
                    if(MyApplication.lgDroneType.equals("HC7582HM")|| MyApplication.lgDroneType.contains("HC7584HM") || MyApplication.lgDroneType.equals("HC7586HM")){
                        mList.add(mb);
                    }
                }else if(types_port[i] == MoreType.SKY_FLY){
                    if(MyApplication.lgDroneType.equals("HC7582HM")|| MyApplication.lgDroneType.contains("HC7584HM") || MyApplication.lgDroneType.equals("HC7586HM")){
                        mList.add(mb);
                    }
                }else if(types_port[i] == MoreType.COMET_MODE){
                    if(MyApplication.lgDroneType.equals("HC7582HM")|| MyApplication.lgDroneType.contains("HC7584HM") || MyApplication.lgDroneType.equals("HC7586HM")){
                        mList.add(mb);
                    }
                }else if(types_port[i] == MoreType.HEADLESS){
                    if(MyApplication.lgDroneType.equals("HC7582HM")|| MyApplication.lgDroneType.contains("HC7584HM") || MyApplication.lgDroneType.equals("HC7586HM")|| MyApplication.lgDroneType.equals("KY7583FX")){
                        mList.add(mb);
                    }
                }
                else{
                    mList.add(mb);
                }
            }
        }else{
            // Landscape walks the 21-entry arrays with filters of the same shape, though the lists
            // differ in places. VISION_OBSTACLE uses contains throughout and also allows HC7362HM,
            // and SWITCH_CAMERA compares HC7584HM and HC7586HM with equals.
            for (int i = 0; i < icons.length; i++) {
                MoreBean mb = new MoreBean();
                mb.setIcon(icons[i]);
                mb.setText(text[i]);
                mb.setType(types[i]);
                mb.setPopupView(this);
                if(types[i] == MoreType.SWITCH_CAMERA){
                    if(MyApplication.vsDroneType == 11 || MyApplication.lgDroneType.equals("HC7280HM") || MyApplication.lgDroneType.equals("TQM101FX") || MyApplication.lgDroneType.equals("TQM102FX")|| MyApplication.lgDroneType.equals("HC7581HM") || MyApplication.lgDroneType.contains("HC7582HM") || MyApplication.lgDroneType.equals("HC7282HM") || MyApplication.lgDroneType.equals("HC7584HM") || MyApplication.lgDroneType.equals("HC7586HM") ){

                    }else{
                        mList.add(mb);
                    }
                }else  if(types[i] == MoreType.REV){
                    if(MyApplication.lgDroneType.contains("HC7582HM")){

                    }else{
                        mList.add(mb);
                    }
                }else if(types[i] == MoreType.CAMERA_ADJUST){
                    if(MyApplication.lgDroneType.equals("TQM1RQFX") || MyApplication.lgDroneType.equals("TQM1RUFX") || MyApplication.lgDroneType.equals("HC7280HM")
                            || MyApplication.lgDroneType.equals("HC727XFX") || MyApplication.lgDroneType.equals("HC7277FX") || MyApplication.lgDroneType.equals("HC773DFX") || MyApplication.lgDroneType.equals("HC773WFX")
                            || MyApplication.lgDroneType.equals("HC7577FX") || MyApplication.lgDroneType.equals("HC7590FX") || MyApplication.lgDroneType.equals("HC7361HM") || MyApplication.lgDroneType.equals("HC7362HM") || MyApplication.lgDroneType.equals("HC6771HM")
                            || MyApplication.vsDroneType == 11 || MyApplication.lgDroneType.equals("TQM101FX") || MyApplication.lgDroneType.equals("TQM102FX")|| MyApplication.lgDroneType.equals("HC7581HM") || MyApplication.lgDroneType.equals("HC7582HM")
                            || MyApplication.lgDroneType.contains("HC7572FX") || MyApplication.lgDroneType.contains("HC7769FX") || MyApplication.lgDroneType.equals("HC7282HM") || MyApplication.lgDroneType.equals("HC7584HM")
                            || MyApplication.lgDroneType.equals("HC7586HM")|| MyApplication.lgDroneType.equals("TQ01RQFX") ||  MyApplication.lgDroneType.equals("KY7913FX") ||  MyApplication.lgDroneType.equals("KY7733FX") ||  MyApplication.lgDroneType.equals("KY9083FX") || MyApplication.lgDroneType.equals("KY7375FX") || MyApplication.lgDroneType.equals("KY7583FX") || MyApplication.lgDroneType.contains("KY7763FX")){
                        mList.add(mb);
                    }
                }else if(types[i] == MoreType.VISION_OBSTACLE){
                    if(MyApplication.lgDroneType.contains("HC7322HM") || MyApplication.lgDroneType.contains("HC775VFX") || MyApplication.lgDroneType.contains("HC7590FX")
                            || MyApplication.lgDroneType.contains("HC7261HM") || MyApplication.lgDroneType.contains("HC7371HM") || MyApplication.lgDroneType.contains("HC7372HM")
                            || MyApplication.lgDroneType.contains("HC7262HM") || MyApplication.lgDroneType.contains("HC7572FX") || MyApplication.lgDroneType.contains("HC7362HM") || MyApplication.lgDroneType.contains("HC7282HM")
                            || MyApplication.lgDroneType.contains("KY7323FX") || MyApplication.lgDroneType.contains("KY7373FX") || MyApplication.lgDroneType.equals("KY7913FX") ||  MyApplication.lgDroneType.equals("KY7733FX") ||  MyApplication.lgDroneType.equals("KY9083FX")){
                        mList.add(mb);
                    }
                }else if(types[i] == MoreType.FAR_FLY){
                    if(MyApplication.lgDroneType.equals("HC7582HM")|| MyApplication.lgDroneType.contains("HC7584HM")|| MyApplication.lgDroneType.equals("HC7586HM")){
                        mList.add(mb);
                    }
                }else if(types[i] == MoreType.SPIRAL_FLY){
                    if(MyApplication.lgDroneType.equals("HC7582HM")|| MyApplication.lgDroneType.contains("HC7584HM")|| MyApplication.lgDroneType.equals("HC7586HM")){
                        mList.add(mb);
                    }
                }else if(types[i] == MoreType.SKY_FLY){
                    if(MyApplication.lgDroneType.equals("HC7582HM")|| MyApplication.lgDroneType.contains("HC7584HM")|| MyApplication.lgDroneType.equals("HC7586HM")){
                        mList.add(mb);
                    }
                }else if(types[i] == MoreType.COMET_MODE){
                    if(MyApplication.lgDroneType.equals("HC7582HM")|| MyApplication.lgDroneType.contains("HC7584HM")|| MyApplication.lgDroneType.equals("HC7586HM")){
                        mList.add(mb);
                    }
                }else if(types[i] == MoreType.HEADLESS){
                    if(MyApplication.lgDroneType.equals("HC7582HM")|| MyApplication.lgDroneType.contains("HC7584HM")|| MyApplication.lgDroneType.equals("HC7586HM")|| MyApplication.lgDroneType.equals("KY7583FX")){
                        mList.add(mb);
                    }
                }
                else{
                    // Landscape shows these types for every model: _3D, POINT, FOLLOW, AROUND,
                    // GESTURE, UNLOCK, ROCKER, FIND_DRONE, SPEED, MUSIC, LIVE and FIND_DRONE_IPAD.
                    mList.add(mb);
                }
            }
        }

        // The setUi methods edit beans in mList and pass the same index to notifyItemChanged, so
        // mList order must match the adapter's row order.
        moreAdapter = new MoreAdapter(mList, getContext());
        rv.setAdapter(moreAdapter);
        // The listener field is initialized at construction, before onCreate, so it is already
        // non-null here.
        moreAdapter.setOnItemClickListener(onItemClickListener);
    }

    /**
     * The tap is handed off rather than handled here, and the posted bean carries its type, icon,
     * text and this popup.
     */
    MoreAdapter.onItemClickListener onItemClickListener = new MoreAdapter.onItemClickListener() {
        @Override
        public void ItemClick(MoreBean moreBean, int pos) {
            RxBus.getInstance().post(moreBean);//RxBus发送moreBean
        }
    };

    @Override
    protected void onDismiss() {
        // Nothing is reset here, so mList, the selection flags and the icons stay as they are.
        super.onDismiss();

    }

    @Override
    protected int getImplLayoutId() {
        // This is the layout in which initView looks up rv_more and ll_more.
        return R.layout.dialog_more_layout;
    }

    @Deprecated
    public void setUiSelected(int index, boolean isSelected){
        if(moreAdapter == null){
            return;
        }
        mList.get(index).setSelected(isSelected);
        moreAdapter.notifyItemChanged(index);
    }

    public void setUiSelected(MoreType type, boolean isSelected){
        if(moreAdapter == null || type == null){
            return;
        }
        for(int i=0;i<mList.size();i ++){
            MoreBean mb = mList.get(i);
            // A row is notified only when its flag actually changes, which avoids needless
            // rebinds. A type that was filtered out matches nothing, and the call then does
            // nothing.
            if(mb.getType() == type && mb.isSelected() != isSelected){
                mb.setSelected(isSelected);
                moreAdapter.notifyItemChanged(i);
            }
        }

    }

    public void setUiIcon(MoreType type, int iconDrawableId){
        if(moreAdapter == null || type == null){
            return;
        }

        for(int i=0;i<mList.size();i ++){
            MoreBean mb = mList.get(i);
            // Unlike setUiSelected, this refreshes the row even when the icon id is unchanged.
            if(mb.getType() == type){
                mb.setIcon(iconDrawableId);
                moreAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Returns the mList field itself, which is null before onCreate.
     */
    public List<MoreBean> getDatas(){
        return mList;
    }
}
