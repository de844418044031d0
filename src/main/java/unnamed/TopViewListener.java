package unnamed;

import com.renberio.camtechfpv.myview.lxTopView;

/**
 * Reports which side of the top view was clicked.
 */
public interface TopViewListener
{
    void onTopClick(lxTopView view, TopSide side);
}
