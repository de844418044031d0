/*
 * Fixed playlist of track file names, filled once in the constructor. The first entry has the text
 * "Null", which the click handler compares against to mean "no track": choosing it stops playback
 * instead of playing a file. Every other name is used as-is as a file name under a music folder.
 * The view reference is stored but not read here.
 */
package unnamed;

import com.renberio.camtechfpv.lxCtrlView.lxMvView;

import java.util.ArrayList;

public class MusicList extends ArrayList<TextEntry> {
    final lxMvView view;
    public MusicList(lxMvView view )
    {
        super();
        this.view = view;
        add( new TextEntry( "Null" ) );
        add( new TextEntry( "Aloha Heja.m4v" ) );
        add( new TextEntry( "Counting Sheep.m4v" ) );
        add( new TextEntry( "Heartbeat Nightcore.m4v" ) );
        add( new TextEntry( "Now.m4v" ) );
        add( new TextEntry( "听说.m4v" ) );
        add( new TextEntry( "火影BGM.m4v" ) );
        add( new TextEntry( "友情岁月.m4v" ) );
        add( new TextEntry( "痴心绝对.m4v" ) );
        add( new TextEntry( "不再说永远.m4v" ) );
        add( new TextEntry( "承蒙你出现.m4v" ) );
        add( new TextEntry( "你看这个世界.m4v" ) );
        add( new TextEntry( "混了一下苹果.m4v" ) );
        add( new TextEntry( "不去不去怕了怕了.m4v" ) );
        add( new TextEntry( "不是因为寂寞才想你.m4v" ) );
        add( new TextEntry( "需要那种能到老的爱情.m4v" ) );
        add( new TextEntry( "请你珍惜在你身边的那个.m4v" ) );
        add( new TextEntry( "你知道世界上最心疼的感觉吗.m4v" ) );
    }
}
