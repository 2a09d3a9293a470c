/*
 * Draws every screen of the game and runs the game loop on a thread it starts itself. The
 * constructor builds a GameView around this canvas and the shared Camera, then starts the thread.
 * run repeats GameView.update, GameView.handleInput and a blocking repaint, at most once per 100
 * ms. paint clears the screen and rebinds the Renderer, then draws the screen for gameState.state.
 * After that it layers the status popup, the message box, the screen fade and the pause cover, in
 * that order. The text helpers share one layout: layoutText fills lineTexts and lineSegments,
 * drawFormattedText reads them, and showMessage, advanceMessage and resetMessage move the message
 * box through its reveal and paging steps.
 */
package main;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Camera;
import unnamed.Keys;
import unnamed.ObjectList;
import unnamed.Renderer;
import unnamed.Tools;

/**
 * Full-screen canvas that paints every screen of the game and also runs the game loop on its own
 * thread. All drawing assumes a fixed 240x320 screen. paint dispatches on gameState.state,
 * then layers the message box, the fades and the pause screen on top.
 */
public final class GameScreen
extends Canvas
implements Runnable
{
    /**
     * Owning MIDlet. run calls its destroyApp when the loop ends, and openPlatformUrl passes its
     * link request to it.
     */
    private GameMIDlet midlet;
    /**
     * Created in the constructor with this canvas and the viewport. Its state number chooses the
     * branch in paint, and nearly all data drawn here is read from it.
     */
    GameView gameState;
    /**
     * Rebound at the start of every paint. The helper methods read this field instead of taking a
     * parameter, so they may only run inside paint.
     */
    Graphics graphics;
    /**
     * Camera shared with GameView. paint links it and the renderer to each other every frame
     * before anything is drawn.
     */
    private Camera viewport = new Camera();
    /**
     * Its graphics field is replaced at the start of each paint, so renderer calls always draw
     * into the current frame.
     */
    Renderer renderer = new Renderer();
    Image menuImage;
    Image systemImage;
    /**
     * Palette indexed by rarity tier or weapon level. The code uses index 1 to mark increases and
     * index 5 to mark decreases and the top tier, and every lookup here keeps its index in the
     * range 0 to 5.
     */
    public int[] colors = new int[]{16777215, 6674541, 4044011, 11689977, 16359727, 15348043};
    /**
     * Objective lines. Each starts with the colour tag <1>, so after layoutText the whole line is
     * drawn in tagColors[1].
     */
    String[] dialogTexts = new String[]{"<1>\u5230\u8fbe\u76ee\u6807\u5730\u70b9\u5c01\u5370\u5229\u5203\u4e4b\u9b42", "",
            "<1>\u5230\u8fbe\u76ee\u6807\u5730\u70b9\u5c01\u5370\u5229\u5203\u4e4b\u9b42",
            "<1>\u5230\u6751\u5e84\u4e1c\u8fb9\u7684\u4eae\u6728\u68ee\u6797\u6551\u4eba",
            "<1>\u5230\u4eae\u6728\u68ee\u6797\u7684\u76ee\u6807\u5730\u70b9\u6551\u4eba",
            "<1>\u8fd4\u56de\u6751\u5e84\u628a\u6d88\u606f\u5e26\u7ed9\u5927\u5bb6",
            "<1>\u5230\u897f\u5317\u7684\u8ff7\u96fe\u68ee\u6797",
            "<1>\u5230\u8ff7\u96fe\u68ee\u6797\u7684\u76ee\u6807\u5730\u70b9",
            "<1>\u8fd4\u56de\u6751\u5e84\u6253\u542c\u6d88\u606f",
            "<1>\u8fd4\u56de\u6751\u5e84\u6253\u542c\u6d88\u606f",
            "<1>\u5b66\u4e60\u5347\u7ea7\u6b66\u5668\u7684\u65b9\u6cd5",
            "<1>\u4ece\u76ee\u6807\u5730\u70b9\u7a7f\u8fc7\u4eae\u6728\u68ee\u6797\u5230\u5bc2\u9759\u57ce\u5821",
            "<1>\u4ece\u76ee\u6807\u5730\u70b9\u7a7f\u8fc7\u4eae\u6728\u68ee\u6797\u5230\u5bc2\u9759\u57ce\u5821",
            "<1>\u5230\u5bc2\u9759\u57ce\u5821\u76ee\u6807\u5730\u70b9\u8ffd\u51fb\u51f6\u624b",
            "<1>\u7ee7\u7eed\u5728\u5bc2\u9759\u57ce\u5821\u8ffd\u51fb\u51f6\u624b",
            "<1>\u7ee7\u7eed\u5728\u5bc2\u9759\u57ce\u5821\u8ffd\u51fb\u51f6\u624b",
            "<1>\u524d\u5f80\u96ea\u539f\u752c\u9053\u8ffd\u51fb\u51f6\u624b",
            "<1>\u4ece\u76ee\u6807\u5730\u70b9\u7a7f\u8fc7\u96ea\u539f\u752c\u9053\u5230\u96ea\u539f\u6751\u9547",
            "<1>\u5230\u96ea\u539f\u6751\u9547\u7684\u65c5\u9986\u6253\u542c\u6d88\u606f",
            "<1>\u4ece\u96ea\u539f\u6751\u9547\u7684\u5317\u95e8\u51fa\u53bb",
            "<1>\u5230\u96ea\u539f\u6751\u9547\u7684\u62db\u5de5\u724c\u5904\u63a5\u53d7\u5de5\u4f5c",
            "<1>\u5728\u96ea\u539f\u6751\u9547\u91cc\u627e\u65c5\u884c\u8005\u63a5\u53d7\u5de5\u4f5c",
            "<1>\u5728\u96ea\u539f\u6751\u9547\u4e1c\u5357\u7684\u623f\u5b50\u5bfb\u627e\u6536\u4fe1\u4eba",
            "<1>\u544a\u8bc9\u96ea\u539f\u6751\u9547\u91cc\u7684\u65c5\u884c\u8005\u4fe1\u5df2\u9001\u5230",
            "<1>\u5230\u96ea\u539f\u6751\u9547\u91cc\u62db\u5de5\u724c\u5904\u67e5\u770b\u65b0\u5de5\u4f5c",
            "<1>\u53bb\u96ea\u539f\u752c\u9053\u6740\u654c\u8d5a\u94b1",
            "<1>\u8fd4\u56de\u96ea\u539f\u6751\u9547\u67e5\u770b\u62db\u5de5\u724c",
            "<1>\u8fd4\u56de\u96ea\u539f\u6751\u9547\u67e5\u770b\u62db\u5de5\u724c",
            "<1>\u53bb\u96ea\u539f\u6751\u9547\u7684\u5bcc\u7fc1\u5bb6\u9762\u8bae\u5de5\u4f5c",
            "<1>\u53bb\u96ea\u539f\u6751\u9547\u7684\u5bcc\u7fc1\u5bb6\u9762\u8bae\u5de5\u4f5c",
            "<1>\u4ece\u96ea\u539f\u6751\u9547\u5357\u95e8\u5230\u5e7d\u6697\u68ee\u6797",
            "<1>\u5230\u5e7d\u6697\u68ee\u6797\u76ee\u6807\u5730\u70b9\u6d88\u706d\u654c\u4eba",
            "<1>\u8fd4\u56de\u96ea\u539f\u6751\u9547\u5bcc\u7fc1\u5bb6\u9886\u53d6\u5956\u52b1 ",
            "<1>\u62ff\u5b57\u6761\u7ed9\u96ea\u539f\u6751\u9547\u5317\u95e8\u7684\u5b88\u536b",
            "<1>\u4ece\u96ea\u539f\u6751\u9547\u5317\u8fb9\u5230\u8fbe\u66b4\u98ce\u96ea\u5d16",
            "<1>\u56de\u5230\u96ea\u539f\u6751\u9547\u60f3\u60f3\u529e\u6cd5",
            "<1>\u8be2\u95ee\u96ea\u539f\u6751\u9547\u7684\u5bcc\u7fc1",
            "<1>\u4ece\u96ea\u539f\u6751\u9547\u4e1c\u95e8\u5230\u8840\u4e4b\u6c99\u573a",
            "<1>\u5230\u8840\u4e4b\u6c99\u573a\u76ee\u6807\u5730\u70b9\u5bfb\u627e\u8d64\u708e\u795e\u77f3",
            "<1>\u628a\u8d64\u708e\u795e\u77f3\u62ff\u7ed9\u96ea\u539f\u6751\u9547\u7684\u5bcc\u7fc1",
            "<1>\u4ece\u96ea\u539f\u6751\u9547\u5317\u95e8\u5230\u66b4\u98ce\u96ea\u5d16",
            "<1>\u5230\u66b4\u98ce\u96ea\u5d16\u7684\u8fbe\u76ee\u6807\u5730\u70b9",
            "<1>\u4ece\u76ee\u6807\u5730\u70b9\u7a7f\u8fc7\u66b4\u98ce\u96ea\u5d16\u5230\u5de8\u65a7\u5821\u5792",
            "<1>\u4ece\u76ee\u6807\u5730\u70b9\u7a7f\u8fc7\u5de8\u65a7\u5821\u5792\u5230\u8fbe\u57ce\u9547",
            "<1>\u53bb\u57ce\u9547\u65c5\u9986\u4f11\u606f\u4e00\u4e0b",
            "<1>\u4ece\u57ce\u9547\u5357\u8fb9\u5230\u6218\u6b4c\u6c99\u573a",
            "<1>\u5230\u6218\u6b4c\u6c99\u573a\u76ee\u6807\u5730\u70b9\u6551\u4eba", "<1>\u8fd4\u56de\u57ce\u9547",
            "<1>\u4ece\u57ce\u9547\u5317\u8fb9\u5230\u8fbe\u94c1\u94e0\u5821\u5792",
            "<1>\u5230\u8fbe\u94c1\u94e0\u5821\u5792\u7684\u76ee\u6807\u5730\u70b9",
            "<1>\u7a7f\u8fc7\u94c1\u94e0\u5821\u5792\u5230\u8fbe\u96ea\u5929\u5c3d\u5934 ",
            "<1>\u7a7f\u8fc7\u96ea\u5929\u5c3d\u5934\u5230\u8fbe\u9738\u8005\u738b\u585a",
            "<1>\u7a7f\u8fc7\u96ea\u5929\u5c3d\u5934\u5230\u8fbe\u9738\u8005\u738b\u585a",
            "<1>\u5230\u9738\u8005\u738b\u585a\u7684\u76ee\u6807\u5730\u70b9\u8ffd\u51fb\u51f6\u624b",
            "<1>\u7ee7\u7eed\u5728\u9738\u8005\u738b\u585a\u8ffd\u51fb\u51f6\u624b",
            "<1>\u518d\u6b21\u5728\u9738\u8005\u738b\u585a\u8ffd\u51fb\u51f6\u624b",
            "<1>\u5230\u8ff7\u96fe\u4e4b\u68ee\u6253\u5f00\u9b54\u6cd5\u9635\u7684\u67b7\u9501",
            "<1>\u505a\u5145\u8db3\u7684\u51c6\u5907\u540e\uff0c\u4ece\u8ff7\u96fe\u68ee\u6797\u8fdb\u5165\u9ed1\u6697\u7a7a\u95f4",
            "<1>\u524d\u5f80\u9ed1\u6697\u7a7a\u95f4\u4e1c\u5357\u65b9\u7684\u9ed1\u6697\u5821\u5792",
            "<1>\u524d\u5f80\u9ed1\u6697\u7a7a\u95f4\u897f\u5317\u65b9\u7684\u6b7b\u7075\u67af\u68ee",
            "<1>\u524d\u5f80\u9ed1\u6697\u7a7a\u95f4\u897f\u5317\u65b9\u7684\u6b7b\u7075\u67af\u68ee",
            "<1>\u524d\u5f80\u9ed1\u6697\u7a7a\u95f4\u4e1c\u5317\u65b9\u7684\u6697\u4e4b\u6781\u5730",
            "<1>\u524d\u5f80\u9ed1\u6697\u7a7a\u95f4\u4e1c\u5317\u65b9\u7684\u6697\u4e4b\u6781\u5730",
            "<1>\u524d\u5f80\u9ed1\u6697\u7a7a\u95f4\u897f\u5357\u65b9\u7684\u51b3\u6597\u4e4b\u6b87",
            "<1>\u524d\u5f80\u9ed1\u6697\u7a7a\u95f4\u897f\u5357\u65b9\u7684\u51b3\u6597\u4e4b\u6b87",
            "<1>\u505a\u5145\u8db3\u7684\u51c6\u5907\u540e\uff0c\u8fdb\u5165\u6df7\u6c8c\u9ed1\u6d1e",
            "<1>\u505a\u5145\u8db3\u7684\u51c6\u5907\u540e\uff0c\u8fdb\u5165\u6df7\u6c8c\u9ed1\u6d1e",
            "<1>\u524d\u5f80\u6df7\u6c8c\u9ed1\u6d1e\u7684\u76ee\u6807\u5730\u70b9\u6d88\u706d\u5229\u5203\u4e4b\u9b42",
            "<1>\u6d88\u706d\u5229\u5203\u4e4b\u9b42\u7684\u6b8b\u5b58\u515a\u7fbd",
            "<1>\u6e38\u620f\u5df2\u901a\u5173\uff0c\u6311\u6218\u9690\u85cf\u573a\u666f\u53ef\u83b7\u5f97\u9ad8\u7ea7\u5b9d\u77f3"};
    /**
     * Indexed by gameState.popupType in drawStatusOverlay, and index 0 is empty. Ids 1, 4, 7, 8, 13
     * and 14 get their own layout there; the rest are drawn as a single centred line.
     */
    private String[] popupMessages = new String[]{"", "\u8d2d\u4e70\u6210\u529f", "\u80cc\u5305\u5df2\u6ee1\u65e0\u6cd5\u8d2d\u4e70",
            "\u91d1\u94b1\u4e0d\u8db3\u65e0\u6cd5\u8d2d\u4e70", "\u5df2\u5356\u51fa",
            "\u5173\u952e\u7269\u54c1\u4e0d\u80fd\u51fa\u552e", "\u6e38\u620f\u5df2\u4fdd\u5b58",
            "\u9b54\u6cd5\u4f20\u9001\u9635\u5df2\u5f00\u542f",
            "\u9b42\u4e4b\u78a7\u7389\u88ab\u5e72\u6270,\u65e0\u6cd5\u67e5\u770b\u5730\u56fe",
            "\u6b64\u5904\u9b54\u6cd5\u4f20\u9001\u9635\u672a\u5f00\u542f",
            "\u8bf7\u9009\u62e9\u5176\u4ed6\u5730\u65b9\u4f20\u9001",
            "\u80cc\u5305\u5df2\u6ee1\u65e0\u6cd5\u5378\u4e0b", "\u5df2\u4e22\u5f03",
            "\u751f\u547d\u4e0a\u9650\u589e\u52a0\uff15\uff10", "\u6012\u6c14\u4e0a\u9650\u589e\u52a0\uff15\uff10",
            "\u751f\u547d\u5df2\u6ee1", "\u91d1\u94b1\u4e0d\u8db3", "\u751f\u547d\u548c\u6012\u6c14\u5df2\u6ee1",
            "\u6682\u65f6\u4e0d\u80fd\u901a\u8fc7", "\u6682\u65f6\u4e0d\u80fd\u5347\u7ea7"};
    /**
     * Indices 0–3 name the flat bonus of the levelled item types 0–3; the key items 24–28 name
     * none. From index 4 on, names come
     * in pairs: drawAttributeRow uses `attribute` for small values and `attribute + 1` once the
     * value reaches its threshold.
     */
    private String[] attributeNames = new String[]{"\u653b\u51fb+", "\u9632\u5fa1+", "\u66b4\u51fb+", "\u751f\u547d+",
            "\u66b4\u51fb\u589e\u52a0", "\u66b4\u51fb\u589e\u52a0", "\u9632\u5fa1\u589e\u52a0",
            "\u9632\u5fa1\u589e\u52a0", "\u751f\u547d\u589e\u52a0", "\u751f\u547d\u589e\u52a0",
            "\u653b\u51fb\u589e\u52a0", "\u653b\u51fb\u589e\u52a0", "\u83b7\u5f97\u5b9d\u77f3\u6982\u7387\u589e\u52a0",
            "\u83b7\u5f97\u5b9d\u77f3\u6982\u7387\u589e\u52a0", "\u9047\u654c\u7387\u51cf\u5c11",
            "\u9047\u654c\u7387\u51cf\u5c11", "\u83b7\u5f97\u91d1\u94b1\u589e\u52a0",
            "\u83b7\u5f97\u91d1\u94b1\u589e\u52a0", "\u6012\u6c14\u79ef\u6512\u589e\u52a0",
            "\u6012\u6c14\u79ef\u6512\u589e\u52a0", "\u6062\u590d\u6700\u5927\u751f\u547d\u503c\u7684",
            "\u6062\u590d\u6700\u5927\u751f\u547d\u503c\u7684",
            "\u6700\u5927\u751f\u547d\u503c\u4e0a\u9650\u6c38\u4e45\u4e0a\u5347",
            "\u6700\u5927\u6012\u6c14\u503c\u4e0a\u9650\u6c38\u4e45\u4e0a\u5347", "", "", "", "", ""};
    /**
     * When true, state 6 draws the location marker at cursorX and cursorY.
     */
    boolean showMarker;
    /**
     * Index into locationNames for the label that state 6 draws above the marker.
     */
    byte selectedIndex;
    /**
     * World coordinates of the state 6 marker. paint converts them with viewport.toScreenX and
     * toScreenY.
     */
    int cursorX;
    int cursorY;
    /**
     * Location names, indexed by stageCode, by the map marker's selectedIndex and by row 2
     * of the teleport points. The order matters to calcCost, because teleporting from any index
     * below 23 is free.
     */
    private String[] locationNames = new String[]{
        "\u6751\u5e84", "\u9053\u5177\u5e97", "\u5b9d\u77f3\u5c4b", "\u6751\u957f\u5bb6",
        "\u5c0f\u7537\u5b69\u7684\u5bb6", "\u96ea\u539f\u6751\u9547", "\u65c5\u9986", "\u9053\u5177\u5e97",
        "\u5b9d\u77f3\u5c4b", "\u5bcc\u7fc1\u5bb6", "\u5c0f\u5c4b", "\u57ce\u9547", "\u65c5\u9986",
        "\u9053\u5177\u5e97", "\u5b9d\u77f3\u5c4b", "\u534e\u4e3d\u7684\u623f\u95f4",
        "\u534e\u4e3d\u7684\u623f\u95f4", "\u5ddd\u6d41\u7684\u5e73\u539f", "\u5bbd\u9614\u7684\u9ad8\u5730",
        "\u5bd2\u51b7\u7684\u96ea\u539f", "\u8fde\u7ef5\u7684\u5c71\u5730", "\u9ed1\u6697\u7a7a\u95f4",
        "\u5730\u72f1", "\u8ff7\u96fe\u68ee\u6797", "\u4eae\u6728\u68ee\u6797", "\u5bc2\u9759\u57ce\u5821",
        "\u96ea\u539f\u752c\u9053", "\u5e7d\u6697\u68ee\u6797", "\u8840\u4e4b\u6c99\u573a",
        "\u66b4\u98ce\u96ea\u5d16", "\u5de8\u65a7\u5821\u5792", "\u6218\u6b4c\u6c99\u573a",
        "\u94c1\u94e0\u5821\u5792", "\u96ea\u5929\u5c3d\u5934", "\u9738\u8005\u738b\u585a",
        "\u6697\u4e4b\u6781\u5730", "\u6b7b\u7075\u67af\u68ee", "\u9ed1\u6697\u5821\u5792",
        "\u51b3\u6597\u4e4b\u6b87", "\u6df7\u6c8c\u9ed1\u6d1e", "\u9057\u5931\u9b3c\u68ee",
        "\u5fd8\u5374\u96ea\u539f", "\u6d88\u5931\u53e4\u5821", "\u9057\u5fd8\u6c99\u573a",
        "\u5730\u72f1\u6781\u5730", "\u5730\u72f1\u67af\u68ee", "\u5730\u72f1\u5821\u5792",
        "\u5730\u72f1\u6c99\u573a", "\u9ed1\u6697\u5de2\u7a74"
    };
    /**
     * Chooses the entry of tipTexts that the loading screen in state 7 shows, so it must stay
     * within that array.
     */
    byte tipIndex;
    /**
     * Loading tips, wrapped by drawTextWrap into a 160 px column.
     */
    String[] tipTexts = new String[]{
        "\u7ecf\u5e38\u6574\u7406\u80cc\u5305\uff0c\u624d\u4e0d\u4f1a\u5728\u80cc\u5305\u6ee1\u7684\u65f6\u5019\u624b\u5fd9\u811a\u4e71\u3002",
        "\u9053\u5177\u5e97\u51fa\u552e\u7684\u751f\u547d\u4e4b\u6e90\u548c\u9b54\u529b\u4e4b\u6e90\u53ef\u4ee5\u589e\u52a0\u6700\u5927\u751f\u547d\u503c\u548c\u6012\u6c14\u503c\uff01",
        "8\u952e\u7684\u5fc5\u6740\u706d\u7a7a\u9f99\u7259\uff0c\u53ef\u4ee5\u5bf9\u7a7a\u4e2d\u7684\u654c\u4eba\u9020\u6210\u5de8\u5927\u4f24\u5bb3\u3002",
        "7\u952e\u7684\u51b2\u523a\u5fc5\u6740\uff0c\u53ef\u4ee5\u76f4\u63a5\u5c06\u654c\u4eba\u7684\u76fe\u724c\u6253\u6389\u3002",
        "9\u952e\u5fc5\u6740\u795e\u9b3c\u4e71\u821e\uff0c\u53ef\u4ee5\u5bf9\u718a\u9020\u6210\u66f4\u5927\u4f24\u5bb3\u3002",
        "\u548c\u5f13\u7bad\u624b\u6218\u6597\u65f6\uff0c\u5343\u4e07\u4e0d\u8981\u8ddd\u79bb\u5979\u4eec\u592a\u8fdc\uff01",
        "\u548c\u718a\u6218\u6597\u65f6\uff0c\u9760\u7684\u592a\u8fd1\u662f\u5f88\u5371\u9669\u7684\uff01",
        "\u4f7f\u7528\u7a7a\u4e2d\u51b2\u523a\u53ef\u4ee5\u8f7b\u677e\u901a\u8fc7\u5730\u4e0a\u7684\u9677\u9631~",
        "\u9047\u89c1\u9b54\u6cd5\u4f20\u9001\u9635\u540e\u4e00\u5b9a\u8981\u5f00\u542f\u5b83\uff0c\u8fd9\u6837\u4ee5\u540e\u624d\u80fd\u8f7b\u677e\u5230\u4efb\u4f55\u5730\u65b9\u3002",
        "\u7528\u9b54\u6cd5\u4f20\u9001\u9635\u8fd4\u56de\u6751\u5e84\u4e5f\u53ef\u4ee5\u4fdd\u5b58\u6e38\u620f\u3002",
        "\u5728\u8ff7\u96fe\u68ee\u6797\u6311\u6218\u7f57\u5bbe\u6c49\u53ef\u4ee5\u5f97\u5230\u7cbe\u7075\u795e\u77f3\u3002",
        "\u5728\u66b4\u98ce\u96ea\u5d16\u6311\u6218\u8d1d\u5965\u6b66\u592b\u53ef\u4ee5\u5f97\u5230\u5de8\u4eba\u795e\u77f3\u3002",
        "\u5728\u94c1\u94e0\u5821\u5792\u6311\u6218\u8d1e\u5fb7\u53ef\u4ee5\u5f97\u5230\u5723\u5973\u795e\u77f3\u3002",
        "\u5728\u9738\u8005\u738b\u585a\u6311\u6218\u5415\u5e03\u53ef\u4ee5\u5f97\u5230\u6b66\u795e\u795e\u77f3\u3002",
        "\u53ea\u6709\u5728\u683c\u6597\u6a21\u5f0f\u4e0b\uff0c\u624d\u80fd\u83b7\u5f97\u795e\u77f3",
        "\u7ecf\u5e38\u8fdb\u5165\u9053\u5177\u5e97\u8d2d\u4e70\u6062\u590d\u836f\u54c1\uff0c\u624d\u80fd\u8f7b\u677e\u5e94\u4ed8\u6218\u6597\uff01",
        "\u6012\u6c14\u7684\u79ef\u6512\u5e76\u4e0d\u9ebb\u70e6\uff0c\u6240\u4ee5\u591a\u591a\u4f7f\u7528\u5fc5\u6740\u5427\uff01",
        "\u8fdb\u5165\u6751\u5b50\u6216\u8005\u8fdb\u51fa\u623f\u95f4\u4e5f\u53ef\u4ee5\u4fdd\u5b58\u6e38\u620f\u3002",
        "\u4ece\u6751\u91cc\u5411\u5916\u8fb9\u4f20\u9001\u65f6\u90fd\u662f\u514d\u8d39\u7684\u54e6~",
        "\u5728\u6751\u5b50\u91cc\u7684\u5b9d\u77f3\u5546\u5e97\u53ef\u4ee5\u4e70\u5230\u9ad8\u7ea7\u5b9d\u77f3"
    };
    /**
     * All measuring below uses this one font.
     */
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Width of one wide glyph in the shared font. drawTextWrap uses it as its grid cell,
     * drawMessageBox uses it as the reveal step per frame, and several screens use three or four
     * of it as a column offset after a label.
     */
    private int chineseCharWidth = this.font.stringWidth("\u6211");
    /**
     * Used for the row pitch in drawTextWrap (fontHeight + 1) and for the height of the reveal
     * clip in drawMessageBox.
     */
    private int fontHeight = this.font.getHeight();
    /**
     * Checked at the top of each loop pass in run. requestExit and openPlatformUrl set it.
     */
    private boolean exitRequested;
    /**
     * Number of frames in a main-menu slide. paint moves each menu image by slideStep × 74 /
     * slideSteps px, so 8 steps cover the 74 px item spacing.
     */
    int slideSteps = 8;
    /**
     * Drawn by drawPauseMenu at 40 px intervals. pauseCursor indexes the same rows.
     */
    String[] pauseMenuItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u8bbe\u7f6e",
            "\u8fd4\u56de\u4e3b\u83dc\u5355"};
    /**
     * Written in layoutText's tag syntax, with line-break tags, so they can be laid out with that
     * method.
     */
    String[] helpTexts = new String[]{"\u64cd\u4f5c\u4ecb\u7ecd\uff1a<\u56de> 4\u30016\u952e\u5de6\u53f3\u79fb\u52a8\uff08\u6218\u6597\u4e2d\u53cc\u51fb\u53ef\u5feb\u901f\u79fb\u52a8\uff09<\u56de>1\u30012\u30013\u952e\u5bf9\u5e94\u65b9\u5411\u7684\u8df3\u8dc3<\u56de> 0\u952e\u67e5\u770b\u5c0f\u5730\u56fe<\u56de>#\u952e\u5feb\u901f\u4f7f\u7528\u6062\u590d\u9053\u5177<\u56de>\u8fdb\u5165\u666e\u901a\u6218\u6597\u540e<\u56de> 5\u952e\u666e\u901a\u653b\u51fb\uff0c\u6309\u77405\u952e\u4e0d\u653e\u53ef\u6301\u7eed\u653b\u51fb<\u56de>7\uff0c8\uff0c9\u952e\u5bf9\u5e94\u7684\u5fc5\u6740\u6280\uff08\u9700\u8981\u5b66\u4f1a\u6280\u80fd\uff0c\u4e14\u6709\u8db3\u591f\u7684\u6012\u6c14\uff09<\u56de>\u683c\u6597\u72b6\u6001 \u654c\u4eba\u653b\u51fb\u65f6\u6309\u540e\u662f\u9632\u5fa1",
            "\u6b66\u5668\u878d\u5408\u89c4\u5219\uff1a<\u56de>\u6b66\u5668\u548c\u5b9d\u77f3\u878d\u5408\u540e\u4f1a\u83b7\u5f97\u4e00\u5b9a\u7684\u7ecf\u9a8c\uff0c\u7b49\u7ea7\u8d8a\u9ad8\u7684\u5b9d\u77f3\u7ecf\u9a8c\u8d8a\u591a\uff0c\u7b49\u7ea7\u8fc7\u4f4e\u5219\u53ea\u6709\u5c11\u91cf\u7684\u7ecf\u9a8c\u3002<\u56de>\u7ecf\u9a8c\u8fbe\u5230\u4e00\u5b9a\u503c\u6b66\u5668\u5c31\u4f1a\u5347\u7ea7\u3002\u5347\u7ea7\u540e\uff0c\u5251\u7684\u5916\u5f62\u4f1a\u53d1\u751f\u53d8\u5316\uff0c\u5c5e\u6027\u4e5f\u4f1a\u6709\u5f88\u5927\u7684\u63d0\u5347\uff0c\u8fd8\u80fd\u589e\u52a0\u8fde\u51fb\u6bb5\u6570\u3001\u9576\u5d4c\u69fd\u6570\u548c\u5b66\u4f1a\u65b0\u7684\u62db\u5f0f",
            "\u9576\u5d4c\u89c4\u5219\u4ecb\u7ecd\uff1a<\u56de>\u5b9d\u77f3\u69fd\u53ea\u80fd\u9576\u5d4c\u666e\u901a\u5b9d\u77f3\uff0c\u666e\u901a\u5b9d\u77f3\u5bf9\u653b\u51fb\u3001\u9632\u5fa1\u3001\u66b4\u51fb\u3001\u751f\u547d\u6709\u5f71\u54cd\u3002<\u56de>\u795e\u77f3\u69fd\u53ef\u4ee5\u9576\u5d4c\u666e\u901a\u795e\u77f3\u548c\u82f1\u96c4\u795e\u77f3\u3002\u666e\u901a\u795e\u77f3\u5bf9\u9047\u654c\u7387\u3001\u6389\u843d\u7387\u3001\u91d1\u94b1\u548c\u6012\u6c14\u79ef\u6512\u6709\u5f71\u54cd\uff1b\u82f1\u96c4\u795e\u77f3\u5bf9\u81ea\u8eab\u7684\u5c5e\u6027\u6709\u52a0\u6210\u3002\u795e\u77f3\u7684\u6548\u679c\u53ef\u4ee5\u7d2f\u52a0\u3002<\u56de>\u82f1\u96c4\u795e\u77f3\u5171\u6709\uff1a<\u56de>\u7cbe\u7075\u795e\u77f3\uff0c\u6765\u81ea\u7f57\u5bbe\u6c49\uff0c\u5bf9\u66b4\u51fb\u6709\u52a0\u6210\u6548\u679c\uff1b<\u56de>\u5de8\u4eba\u795e\u77f3\uff0c\u6765\u81ea\u8d1d\u5965\u6b66\u592b\uff0c\u5bf9\u9632\u5fa1\u6709\u52a0\u6210\u6548\u679c\uff1b<\u56de>\u5723\u5973\u795e\u77f3\uff0c\u6765\u81ea\u8d1e\u5fb7\uff0c\u5bf9\u6700\u5927\u751f\u547d\u503c\u6709\u52a0\u6210\u6548\u679c\uff1b<\u56de>\u6b66\u795e\u795e\u77f3\uff0c\u6765\u81ea\u5415\u5e03\uff0c\u5bf9\u653b\u51fb\u529b\u6709\u52a0\u6210\u6548\u679c\uff1b<\u56de>\u540e\u671f\u9ed1\u6697\u7a7a\u95f4\u91cc\u53ef\u4ee5\u83b7\u5f97\u9ad8\u7ea7\u7684\u82f1\u96c4\u795e\u77f3\u3002"};
    /**
     * Top-left corners of the seven item slots on the status screen. Slots 0–3 use one frame
     * sprite and slots 4–6 another. The index is also the slot index in battle.slots, so that
     * array may hold at most seven entries.
     */
    private short[][] slotPositions = new short[][]{{66, 94}, {121, 71}, {172, 90}, {159, 133}, {36, 138}, {61, 170}, {119, 160}};
    /**
     * Indexed by gameState.inlayError in state 16. The value -1 shows the default hint instead.
     */
    private String[] gemSlotMessages = new String[]{"\u795e\u77f3\u69fd\u4e0d\u80fd\u9576\u5d4c\u5b9d\u77f3",
            "\u5b9d\u77f3\u69fd\u4e0d\u80fd\u9576\u5d4c\u795e\u77f3", "\u6b64\u7269\u54c1\u4e0d\u80fd\u9576\u5d4c",
            "\u6b64\u5904\u65e0\u7269\u54c1"};
    /**
     * Next free row of the attribute list in state 20. Each drawn row adds one, rows sit 23 px
     * apart from y 181, and paint resets it to 0 after the list so every frame starts at the top.
     */
    private byte rowCounter;
    /**
     * One threshold per previewStats row 4 to 7. drawAttributeRow reads attributeThresholds[row -
     * 4] to choose between the two names of a pair.
     */
    private byte[] attributeThresholds = new byte[]{10, 30, 30, 2};
    /**
     * Indexed by battle.level. The 11 entries match the forge screen, which treats level 10 as the
     * cap.
     */
    private String[] weaponNames = new String[]{"\u6e38\u9f99\u5251", "\u771f\u6e38\u9f99\u5251", "\u78a7\u7389\u6e38\u9f99\u5251",
            "\u82cd\u80e7\u714c\u9f99\u5203", "\u72f1\u70bc\u714c\u9f99\u5203", "\u94a2\u5203-\u6b7c\u706d\u7834\u574f",
            "\u795e\u5203-\u80dc\u5229\u8363\u5149", "\u5f11\u795e\u5251-\u65e0\u53cc",
            "\u65a9\u9b54\u5251-\u7f57\u5239", "\u5f11\u795e\u65a9\u9b54\u5203",
            "\u5f11\u795e\u65a9\u9b54-\u5929\u5d29"};
    /**
     * Ticker position in px. The state 9 experience ticker and drawKeyHints mode 2 both advance it
     * by 5 per paint and wrap it to -100.
     */
    int scrollOffset = 0;
    /**
     * Set by hideNotify. While it is true, paint finishes every frame with a full black cover.
     */
    boolean paused = false;
    /**
     * Chooses the message box layout. The value 18 puts the portrait on the left, -10 uses the
     * middle box, -9 is the yes/no prompt, and any other value uses the bottom box.
     */
    byte messageOffset = 0;
    /**
     * When false, advanceMessage steps the script instead of paging a message.
     */
    private boolean messageActive = false;
    /**
     * Text of the current message. drawMessageBox draws only while this is non-null, and
     * resetMessage clears it.
     */
    private String pendingMessage = null;
    /**
     * Reveal state of the message box. Entry 0 is the phase: 0 reveals the first row, 1 reveals
     * the second, and 2 or more shows both. Entry 1 is the clip width revealed so far, in px. Only
     * these two entries are read here.
     */
    private int[] messageProgressPair = new int[3];
    /**
     * When true, closing the last page also releases the portrait and backdrop and resumes the
     * script.
     */
    public boolean pendingClose = false;
    /**
     * Portrait drawn beside the message box at y 246 while it is non-null.
     */
    public Image overlayImage;
    /**
     * Translucent backdrop that showMessage rebuilds for each message and drawMessageBox blits.
     */
    private int[] overlayPixels;
    /**
     * When true, state 8 draws frameImages[iconIndex] above the hero, bobbing 1 px on alternate
     * frames.
     */
    boolean showIcon;
    int iconIndex;
    int maxRage;
    /**
     * When non-null, drawScreenFade runs, and screenBuffer must then hold 240 × 320 pixels,
     * because it is blitted at that size.
     */
    String mapName = null;
    int[] screenBuffer;
    /**
     * Alphas of the two black layers in drawScreenFade. The upperAlpha layer is drawn under the
     * caption and the lowerAlpha layer over it. Only their low 8 bits survive the shift into the
     * alpha byte.
     */
    int lowerAlpha;
    int upperAlpha;
    boolean useTransparency = false;
    /**
     * When true, drawScreenFade draws the laid-out caption between its two layers.
     */
    boolean drawDialog = false;
    /**
     * Story card ramps run by GameView: storyFadeIn raises upperAlpha to 255, storyFadeOut
     * selects the fade-out card, and storyOffset slides the caption up as the card fades.
     */
    boolean storyFadeIn;
    boolean storyFadeOut;
    int storyOffset;
    /**
     * First laid-out row that drawFormattedText shows. It is -1 while no message is laid out, 0
     * after layoutText, and advanceMessage advances it by 2 per page.
     */
    short scrollLine = -1;
    /**
     * Text fragments built by layoutText, indexed by the fragment entries of lineSegments.
     */
    private String[] lineTexts = null;
    /**
     * One array per laid-out row, holding pairs. A pair (-1, c) sets colour tagColors[c]. Any
     * other pair (t, x) draws lineTexts[t] at x px from the row start.
     */
    private short[][] lineSegments = null;
    /**
     * Row pitch set by layoutText as fontHeight + (68 - 3 × fontHeight) / 2. With a 16 px font
     * that is 16 + 10 = 26 px, which fits three rows into about 68 px.
     */
    private short lineHeight;
    /**
     * Two widths of the character 'c'. It is the width of a gap tag, and it is the cursor's x
     * offset in the yes/no prompt.
     */
    private short labelOffset;
    /**
     * Colours chosen by the colour tags. Each laid-out row begins with a colour pair that indexes
     * this array.
     */
    private int[] tagColors = new int[]{16777215, 65280, 16711680, 15709184, 2586878, 12132089, 16777215, 0};
    /**
     * Tag characters that layoutText recognises after '<'. The position of the match gives the
     * meaning: 0 to 7 select tagColors, 8 adds a gap, 9 breaks the line and 10 centres the text.
     */
    private char[] symbols = new char[]{'0', '1', '2', '3', '4', '5', '\u767d', '\u9ed1', '\u7a7a', '\u56de', '\u4e2d'};
    /**
     * Scratch table of 40 rows used while layoutText runs. It is set to null once the trimmed copy
     * is stored.
     */
    private short[][] lineLayout;
    /**
     * While layoutText runs, this is the row being filled. Afterwards it is the number of rows,
     * which advanceMessage uses to decide whether another page remains.
     */
    byte layoutRows;
    private Thread gameThread = null;
    /**
     * Set by loadExitImage. States 31 to 33 draw it full-screen.
     */
    Image exitImage;

    /**
     * gameState is built before the thread starts, because run calls gameState.update on its first
     * pass.
     */
    public GameScreen(GameMIDlet gameMIDlet)
    {
        this.midlet = gameMIDlet;
        this.gameState = new GameView(this, this.viewport);
        this.menuImage = Tools.loadImage("/menu.png");
        this.systemImage = Tools.loadImage("/system.png");
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Runs on the UI thread, while run waits in serviceRepaints, so the game state does not change
     * under it.
     */
    public final void paint(Graphics graphics)
    {
        // The Graphics object can differ between paint calls, so the renderer and the helper
        // methods are pointed at the current one first.
        this.graphics = graphics;
        this.renderer.graphics = this.graphics;
        this.graphics.setFont(this.font);
        this.graphics.setColor(0);
        // Every frame begins on a black 240 × 320 screen, so a state that draws nothing still
        // shows black.
        this.graphics.fillRect(0, 0, 240, 320);
        this.viewport.renderer = this.renderer;
        this.renderer.camera = this.viewport;

        switch (this.gameState.state)
        {
            // State 0 fills the whole screen with a single solid colour.
            case 0:
                this.renderer.graphics.setColor(16748544);
                this.renderer.graphics.fillRect(0, 0, 240, 320);
                break;
            case 1:
            {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 320);
                // The subtraction binds tighter than >>, so left = (240 - width) / 2, which
                // centres the image.
                int width = this.systemImage.getWidth();
                int height = this.systemImage.getHeight();
                int left = 240 - width >> 1;
                int top = 320 - height >> 1;
                // The clip width grows with stateTimer as stateTimer × 2 × width / 20, so the
                // image is wiped in from the left and is complete at stateTimer 10. For a 200 px
                // image at stateTimer 5, the clip is 100 px wide.
                this.renderer.graphics.setClip(left, top, (this.gameState.stateTimer << 1) * width / 20, height);
                this.renderer.drawImage(this.systemImage, left, top, Sprite.TRANS_NONE, 20);
                // The clip is reset so later layers are not cut off by the wipe.
                this.graphics.setClip(0, 0, 240, 320);
                break;
            }
            // State 2 uses the black colour still set from the clear, then writes the prompt in
            // white. Its two answers sit at the bottom left and bottom right (anchors BOTTOM|LEFT
            // and BOTTOM|RIGHT).
            case 2:
                this.graphics.fillRect(0, 0, 240, 320);
                this.graphics.setColor(this.colors[0]);
                this.graphics.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", 120, 140, 17);
                this.graphics.drawString("\u5efa\u8bae\u5173\u95ed\u97f3\u4e50\u589e\u52a0\u6e38\u620f\u901f\u5ea6", 120, 160, 17);
                this.graphics.drawString("\u662f", 10, 310, 36);
                this.graphics.drawString("\u5426", 230, 310, 40);
                break;
            // State 3 draws only the scene here. Its skip hint and any caption are added after the
            // switch.
            case 3:
                this.gameState.mapView.renderScene();
                break;
            // State 4 draws the current cartoon frame, then reveals the page's lines as introTimer
            // passes 10, 25, 40, 55 and, on page 1, 70. Each line sits 40 px below the one before
            // it.
            case 4:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 320);
                this.gameState.battle.drawTransformed(this.gameState.cartoonImages, this.gameState.cartoonClips,
                        this.gameState.cartoonSprites, 120, 137, this.gameState.animSequence[this.gameState.animIndex], true);
                this.graphics.setColor(16711381);
                switch (this.gameState.introPage) {
                    case 0:
                        if (this.gameState.introTimer > 10) {
                            this.graphics.drawString("\u5343\u5e74\u524d", 120, 65, 17);
                        }
                        if (this.gameState.introTimer > 25) {
                            this.graphics.drawString("\u90aa\u6076\u7684\u5229\u5203\u4e4b\u9b42\u73b0\u4e16", 120, 105, 17);
                        }
                        if (this.gameState.introTimer > 40) {
                            this.graphics.drawString("\u8165\u98ce\u8840\u96e8", 120, 145, 17);
                        }
                        if (this.gameState.introTimer > 55) {
                            this.graphics.drawString("\u7b3c\u7f69\u6574\u4e2a\u4e16\u754c", 120, 185, 17);
                        }
                        break;
                    case 1:
                        if (this.gameState.introTimer > 10) {
                            this.graphics.drawString("\u4f1f\u5927\u7684\u667a\u8005", 120, 65, 17);
                        }
                        if (this.gameState.introTimer > 25) {
                            this.graphics.drawString("\u5728\u4e00\u5757\u78a7\u7389\u4e2d\u53d1\u73b0", 120, 105, 17);
                        }
                        if (this.gameState.introTimer > 40) {
                            this.graphics.drawString("\u53ef\u4ee5\u5bf9\u6297\u5229\u5203\u4e4b\u9b42\u7684\u529b\u91cf", 120, 145, 17);
                        }
                        if (this.gameState.introTimer > 55) {
                            this.graphics.drawString("\u5e76\u6700\u7ec8", 120, 185, 17);
                        }
                        if (this.gameState.introTimer > 70) {
                            this.graphics.drawString("\u7528\u6b64\u529b\u91cf\u5c06\u5176\u5c01\u5370", 120, 225, 17);
                        }
                        break;
                    case 2:
                        if (this.gameState.introTimer > 10) {
                            this.graphics.drawString("\u800c\u540e", 120, 65, 17);
                        }
                        if (this.gameState.introTimer > 25) {
                            this.graphics.drawString("\u8fd9\u5757\u78a7\u7389", 120, 105, 17);
                        }
                        if (this.gameState.introTimer > 40) {
                            this.graphics.drawString("\u88ab\u7ee7\u627f\u667a\u8005\u610f\u5fd7\u7684\u4eba\u4eec", 120, 145, 17);
                        }
                        if (this.gameState.introTimer > 55) {
                            this.graphics.drawString("\u5949\u4e3a\u65cf\u4eba\u7684\u8c61\u5f81", 120, 185, 17);
                        }
                        break;
                    // On page 3 the four glyphs on y 144 appear one at a time, 8 ticks apart,
                    // after the first line.
                    case 3:
                        if (this.gameState.introTimer > 10) {
                            this.graphics.drawString("\u5b83\u5c31\u662f", 120, 65, 17);
                        }
                        if (this.gameState.introTimer > 25) {
                            this.graphics.drawString("\u9b42", 55, 144, 17);
                        }
                        if (this.gameState.introTimer > 33) {
                            this.graphics.drawString("\u4e4b", 97, 144, 17);
                        }
                        if (this.gameState.introTimer > 41) {
                            this.graphics.drawString("\u78a7", 140, 144, 17);
                        }
                        if (this.gameState.introTimer > 49) {
                            this.graphics.drawString("\u7389", 182, 144, 17);
                        }
                        break;
                    default:
                        break;
                }
                this.graphics.setColor(16777215);
                // idleTimer % 4 < 2 shows the skip hint on 2 frames out of every 4, which makes it
                // blink.
                if (this.gameState.idleTimer % 4 < 2) {
                    this.graphics.drawString("\uff10\u952e\u8df3\u8fc7", 120, 300, 33);
                }
                break;
            // State 5 is the main menu. The arrows move 1 px on alternate frames, and the clip 73,
            // 233, 94 × 15 limits the menu images to a window, so the sliding ones are cut off at
            // its edges.
            case 5:
                this.graphics.setClip(0, 0, 240, 320);
                this.graphics.setColor(16777215);
                this.graphics.fillRect(0, 0, 240, 320);
                this.graphics.drawImage(this.gameState.menuImages[0], 0, 0, 0);

                if (this.gameState.menuReady)
                {
                    this.renderer.drawImage(this.gameState.arrowImage, 70 - this.gameState.idleTimer % 2, 240, Sprite.TRANS_MIRROR, 10);
                    this.renderer.drawImage(this.gameState.arrowImage, 170 + this.gameState.idleTimer % 2, 240, Sprite.TRANS_NONE, 6);
                    this.graphics.setClip(73, 233, 94, 15);

                    if (this.gameState.menuSliding)
                    {
                        Image[] items = this.gameState.menuStrings;
                        // In a forward slide the menuCursor image moves from x 46 to 120 while its
                        // neighbour leaves from 120 to 194. At slideStep 4 of 8 they are at 83 and
                        // 157.
                        if (this.gameState.slideForward)
                        {
                            this.renderer.drawImage(items[this.gameState.menuCursor],
                                    120 + this.gameState.slideStep * 74 / this.slideSteps - 74, 240, Sprite.TRANS_NONE, 3);
                            // With hasSave 1, all items cycle. Otherwise the last image is left
                            // out by wrapping modulo length - 1, so 4 images give indices 0–2.
                            if (this.gameState.hasSave == 1)
                            {
                                this.renderer.drawImage(items[(this.gameState.menuCursor + 1 + items.length) % items.length],
                                        120 + this.gameState.slideStep * 74 / this.slideSteps, 240, Sprite.TRANS_NONE, 3);
                            } else
                            {
                                this.renderer.drawImage(items[(this.gameState.menuCursor + 1 + (items.length - 1))
                                        % (items.length - 1)], 120 + this.gameState.slideStep * 74 / this.slideSteps, 240, Sprite.TRANS_NONE, 3);
                            }
                        } else
                        {
                            this.renderer.drawImage(items[this.gameState.menuCursor],
                                    120 - this.gameState.slideStep * 74 / this.slideSteps + 74, 240, Sprite.TRANS_NONE, 3);
                            // In a backward slide the menuCursor image comes in from x 194 to 120
                            // while the previous item leaves to 46. Adding the length before %
                            // keeps the index non-negative when menuCursor is 0.
                            if (this.gameState.hasSave == 1)
                            {
                                this.renderer.drawImage(items[(this.gameState.menuCursor - 1 + items.length) % items.length],
                                        120 - this.gameState.slideStep * 74 / this.slideSteps, 240, Sprite.TRANS_NONE, 3);
                            } else
                            {
                                this.renderer.drawImage(items[(this.gameState.menuCursor - 1 + (items.length - 1))
                                        % (items.length - 1)], 120 - this.gameState.slideStep * 74 / this.slideSteps, 240, Sprite.TRANS_NONE, 3);
                            }
                        }
                    } else
                    {
                        // With no slide in progress, only the current item is drawn, centred at x
                        // 120.
                        this.renderer.drawImage(this.gameState.menuStrings[this.gameState.menuCursor], 120, 240, Sprite.TRANS_NONE, 3);
                    }

                    // The full-screen clip must be restored before the confirm box, or the box
                    // would be cut to the menu window.
                    this.graphics.setClip(0, 0, 240, 320);

                    if (this.gameState.confirmActive) {
                        this.gameState.pitchOnUi1.draw(this.graphics, 0, 0);
                        // drawTextWrap treats '*' in this text as a switch to the third colour,
                        // 16711680, and the text wraps at 220 px.
                        this.drawTextWrap("\u91cd\u65b0\u5f00\u59cb\u5c06\u4f1a*\u6e05\u9664\u65e7\u7684\u5b58\u6863,\u786e\u5b9a\u91cd\u65b0\u5f00\u59cb\u5417\uff1f",
                                10, 96, 220, 16777215, 255, 16711680);
                    }
                }
                break;
            // State 6 draws the town map with the battle overlay on top, then the marker while the
            // map allows it.
            case 6:
                this.gameState.townView.renderMap();
                this.gameState.battle.drawOverlay();
                if (!this.gameState.townView.markerHidden) {
                    Image image = this.gameState.buttonImages[11];
                    int markerX;
                    // The marker is clamped so its whole width stays on screen. With a 40 px image
                    // and a screen x of 5, markerX becomes 20.
                    if (this.viewport.toScreenX(this.cursorX) - image.getWidth() / 2 < 0) {
                        markerX = image.getWidth() / 2;
                    } else if (this.viewport.toScreenX(this.cursorX) + image.getWidth() / 2 > 240) {
                        markerX = 240 - image.getWidth() / 2;
                    } else {
                        markerX = this.viewport.toScreenX(this.cursorX);
                    }
                    if (this.showMarker) {
                        // buttonImages[8 + fadeCount] animates the marker, and the location name
                        // is added only once fadeCount reaches 3.
                        this.renderer.drawImage(this.gameState.buttonImages[8 + this.gameState.fadeCount], markerX,
                                this.viewport.toScreenY(this.cursorY), Sprite.TRANS_NONE, 33);
                        if (this.gameState.fadeCount == 3) {
                            this.graphics.drawString(this.locationNames[this.selectedIndex], markerX,
                                    this.viewport.toScreenY(this.cursorY - 5), 33);
                        }
                    }
                }
                if (this.gameState.fading) {
                    this.drawUpperFade();
                }
                break;
            case 7:
            {
                // stateTimer runs from 0 to 20. At 10 it gives 50%, which is a 93 px bar out of
                // 186.
                int percent = this.gameState.stateTimer * 100 / 20;
                this.graphics.setColor(16757256);
                this.graphics.fillRect(28, 238, percent * 186 / 100, 5);
                // The loading image is drawn after the bar so it frames the bar.
                this.renderer.drawImage(this.gameState.loadingImage, 23, 230, Sprite.TRANS_NONE, 0);
                // The tip wraps in a 160 px column starting at x 40.
                this.drawTextWrap(this.tipTexts[this.tipIndex], 40, 50, 160, 16777215, 0, 0);
                break;
            }
            // State 8 layers the scene, the battle overlay, the battle itself and the fade, then
            // the hero icon last so nothing covers it.
            case 8:
                this.gameState.mapView.renderScene();
                this.gameState.battle.drawOverlay();
                this.gameState.battle.drawBattle();
                if (this.gameState.fading) {
                    this.drawUpperFade();
                }
                if (this.showIcon) {
                    // The hero's x is converted to screen space, but its y is used as is, 20 px
                    // above the hero with a 1 px bob on alternate frames.
                    this.renderer.drawImage(this.gameState.frameImages[this.iconIndex],
                            this.viewport.toScreenX(this.gameState.battle.hero.x),
                            this.gameState.battle.hero.y - 20 - this.gameState.idleTimer % 2, Sprite.TRANS_NONE, 33);
                }
                break;
            case 9:
            {
                this.gameState.ceasisUi.draw(this.graphics, 0, 0);
                if (this.gameState.battle.level < 5) {
                    this.graphics.setColor(this.colors[this.gameState.battle.level]);
                } else {
                    this.graphics.setColor(this.colors[5]);
                }
                // State 9 is the forge. The list shows 4 rows of 37 px, and the slot frame and
                // detail box follow the cursor.
                this.drawItemList(this.gameState.forgeItems, 4, 51, 53, 37, 100, 31, 37, this.gameState.cursorOffset);
                this.drawItemSlot(this.gameState.forgeItems, 39, 26, 37, 1);
                // The experience the selected item would add. It is 0 when the forge list is
                // empty, so the bar and the level-up check still work.
                int gainedExp;
                if (this.gameState.forgeItems.size > 0) {
                    Item item = (Item) this.gameState.forgeItems.get(this.gameState.cursorIndex);
                    gainedExp = this.gameState.expGain(this.gameState.battle.level, item.level);
                } else {
                    gainedExp = 0;
                }
                if (this.gameState.battle.level < 10) {
                    int required = GameView.expForLevel(this.gameState.battle.level);
                    this.graphics.setClip(24, 225, 194, 45);
                    this.graphics.setColor(15709184);
                    // The stored experience fills exp × 194 / required px. With exp 50 of 100,
                    // that is 97 px, and the preview gain is drawn right after it in colors[1].
                    this.graphics.fillRect(24, 225, this.gameState.battle.exp * 194 / required, 45);
                    if (gainedExp > 0) {
                        this.graphics.setColor(this.colors[1]);
                        this.graphics.fillRect(24 + this.gameState.battle.exp * 194 / required, 225,
                                gainedExp * 194 / required, 45);
                        // The ticker text is laid out again each frame at 150 px. This replaces
                        // the shared layout that drawFormattedText reads.
                        this.layoutText("<3>\u5347\u7ea7" + (this.gameState.battle.exp + gainedExp) + "<1>(+" + gainedExp + ")"
                                + "<3>/" + required, 150);
                        this.graphics.setClip(20, 205, 200, 20);
                        // Drawn at x 150 - scrollOffset inside a 200 px clip, the text moves left
                        // 5 px per frame. After 150 px it restarts from -100, that is from x 250,
                        // off the right edge.
                        this.drawFormattedText(150 - this.scrollOffset, 205, 1, true);
                        if (this.scrollOffset < 150) {
                            this.scrollOffset += 5;
                        } else {
                            this.scrollOffset = -100;
                        }
                        this.graphics.setClip(0, 0, 240, 320);
                    }
                } else {
                    // At level 10 the bar is simply drawn full.
                    this.graphics.setColor(15709184);
                    this.graphics.fillRect(24, 225, 194, 45);
                }
                this.renderer.drawImage(this.gameState.mixedImages[2], 20, 224, Sprite.TRANS_NONE, 0);
                // The level-up or maxed label is drawn twice, 1 px apart, first in blue and then
                // in white, which gives a drop shadow.
                if (gainedExp + this.gameState.battle.exp >= GameView.expForLevel(this.gameState.battle.level)
                        && this.gameState.battle.level < 10) {
                    this.graphics.setColor(255);
                    this.graphics.drawString("\u7b49  \u7ea7  \u63d0  \u5347", 121, 240, 17);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("\u7b49  \u7ea7  \u63d0  \u5347", 120, 239, 17);
                } else if (this.gameState.battle.level == 10) {
                    this.graphics.setColor(255);
                    this.graphics.drawString("\u7b49  \u7ea7  \u5df2  \u6ee1", 121, 240, 17);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("\u7b49  \u7ea7  \u5df2  \u6ee1", 120, 239, 17);
                }
                // colors has six entries, so levels 6 and above reuse colors[5] for the weapon
                // name.
                if (this.gameState.battle.level >= 6) {
                    this.graphics.setColor(this.colors[5]);
                } else {
                    this.graphics.setColor(this.colors[this.gameState.battle.level]);
                }
                this.graphics.drawString(this.weaponNames[this.gameState.battle.level], 120, 185, 17);
                if (this.gameState.upgradeConfirm) {
                    this.gameState.pitchOnUi1.draw(this.graphics, 0, 0);
                    this.graphics.setColor(16777215);
                    // The upgrade cost is level × level × 30 gold, so level 3 costs 270.
                    this.graphics.drawString("\u662f\u5426\u82b1\u8d39"
                            + this.gameState.battle.level * this.gameState.battle.level * 30 + "\u91d1\u5347\u7ea7",
                            120, 104, 17);
                }
                this.drawProgress(this.gameState.fusing, "\u878d\u5408\u4e2d\u2026\u2026");
                break;
            }
            // State 10 is a shop. dealUi.selected 0 lists the shop's stock at buy prices, and any
            // other value lists the bag at sell prices, because drawItemList chooses the price the
            // same way.
            case 10:
                this.gameState.dealUi.draw(this.graphics, 0, 0);
                if (this.gameState.dealUi.selected == 0) {
                    this.drawItemList(this.gameState.itemShopItems, 5, 34, 98, 37, 83, 75, 37, this.gameState.cursorOffset);
                    this.drawItemSlot(this.gameState.itemShopItems, 22, 71, 37, 2);
                } else {
                    this.drawItemList(this.gameState.items, 5, 34, 98, 37, 83, 75, 37, this.gameState.cursorOffset);
                    this.drawItemSlot(this.gameState.items, 22, 71, 37, 2);
                }
                this.drawGoldCount();
                this.graphics.setColor(this.colors[0]);
                // Bag usage is shown as item count over capacity, the length of the bag's backing
                // array.
                this.graphics.drawString("\u80cc\u5305\uff1a" + this.gameState.items.size + "/" + this.gameState.items.items.length,
                        120, 270, 17);
                if (this.gameState.sellConfirm) {
                    this.gameState.pitchOnUi1.draw(this.graphics, 0, 0);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("\u662f\u5426\u5356\u51fa", 120, 104, 17);
                }
                break;
            // State 11 has three tabs chosen by rsoftUi.selected: 0 for stats, 1 for gem slots and
            // 2 for the bag.
            case 11:
                this.gameState.rsoftUi.draw(this.graphics, 0, 0);
                if (this.gameState.rsoftUi.selected == 0) {
                    if (this.gameState.battle.level < 5) {
                        this.graphics.setColor(this.colors[this.gameState.battle.level]);
                    } else {
                        this.graphics.setColor(this.colors[5]);
                    }
                    this.graphics.drawString(this.weaponNames[this.gameState.battle.level], 120, 200, 33);
                    // The two hero frames alternate every 5 frames of a 10-frame cycle.
                    if (this.gameState.idleTimer % 10 < 5) {
                        this.graphics.drawImage(this.gameState.stateImages[0], 61, 147, 33);
                    } else {
                        this.graphics.drawImage(this.gameState.stateImages[1], 61, 147, 33);
                    }
                    this.graphics.setColor(this.colors[0]);
                    // Rows from y 48 at 23 px steps: HP over stats[3], rage over maxRage, then
                    // stats 0, 1 and 2.
                    this.graphics.drawString(this.gameState.battle.hero.hp + "/" + this.gameState.battle.stats[3], 181, 48, 17);
                    this.graphics.drawString(this.gameState.battle.hero.rage + "/" + this.gameState.battle.hero.maxRage, 181, 71, 17);
                    this.graphics.drawString(this.gameState.battle.stats[0] + "", 181, 94, 17);
                    this.graphics.drawString(this.gameState.battle.stats[1] + "", 181, 117, 17);
                    this.graphics.drawString(this.gameState.battle.stats[2] + "", 181, 140, 17);
                    // Draws two rows of whatever layout was built last, starting at scrollLine.
                    this.drawFormattedText(32, 224, 2, true);
                    this.drawGoldCount();
                } else if (this.gameState.rsoftUi.selected == 1) {
                    this.drawGemSlots();
                    // The selection frame blinks, shown on 3 frames of 5. Gem slots below 4 use
                    // frame 31 shifted 3 px left, and the others use frame 30 shifted 5 px left
                    // and 1 px up.
                    if (this.gameState.idleTimer % 5 > 1) {
                        int slot = this.gameState.selectedSlot;
                        this.renderer.drawImage(slot < 4 ? this.gameState.mixedImages[31] : this.gameState.mixedImages[30],
                                this.slotPositions[slot][0] - (slot < 4 ? 3 : 5),
                                this.slotPositions[slot][1] - (slot < 4 ? 0 : 1), Sprite.TRANS_NONE, 0);
                    }
                } else if (this.gameState.rsoftUi.selected == 2) {
                    this.drawItemList(this.gameState.items, 5, 51, 83, 38, 100, 60, 38, this.gameState.cursorOffset);
                    this.drawItemSlot(this.gameState.items, 39, 56, 38, 2);
                    // With the sub-menu open, itemMenuKind 0 asks to discard. Otherwise a
                    // two-choice box appears whose cursor moves 96 px per choice.
                    if (this.gameState.subActive) {
                        if (this.gameState.itemMenuKind == 0) {
                            this.gameState.pitchOnUi1.draw(this.graphics, 0, 0);
                            this.graphics.setColor(16777215);
                            this.graphics.drawString("\u662f\u5426\u4e22\u5f03", 120, 104, 17);
                        } else {
                            this.gameState.pitchOnUi2.draw(this.graphics, 0, 0);
                            this.renderer.drawImage(this.gameState.mixedImages[18], 84 + 96 * this.gameState.subCursor, 120, Sprite.TRANS_NONE, 0);
                        }
                    }
                    this.drawGoldCount();
                    this.graphics.setColor(this.colors[0]);
                    this.graphics.drawString("\u80cc\u5305\uff1a" + this.gameState.items.size + "/" + this.gameState.items.items.length,
                            120, 270, 17);
                }
                break;
            case 12:
                this.drawPauseMenu();
                break;
            // State 13 shows 8 laid-out rows from scrollLine without colour tags, so everything is
            // drawn in the white set just before.
            case 13:
                this.gameState.lsoftUi.draw(this.graphics, 0, 0);
                this.graphics.setColor(16777215);
                this.drawFormattedText(20, 40, 8, false);
                this.graphics.drawString("\uff12\uff18\u79fb\u52a8\uff0c\uff14\uff16\u7ffb\u9875", 120, 280, 33);
                break;
            case 14:
                this.gameState.lsoftUi.draw(this.graphics, 0, 0);
                this.graphics.setColor(16777215);
                this.graphics.drawString("\u97f3\u4e50\uff1a ", 80, 150, 17);
                // musicSetting 0 shows the first label, and the rotated arrows on both sides hint
                // that left and right change it.
                this.graphics.drawString(this.gameState.musicSetting == 0 ? "\u5f00" : "\u5173", 140, 150, 17);
                this.renderer.drawImage(this.gameState.mixedImages[17], 170, 156, Sprite.TRANS_ROT90, 24);
                this.renderer.drawImage(this.gameState.mixedImages[17], 110, 156, Sprite.TRANS_ROT270, 20);
                break;
            case 15:
                this.drawAboutScreen();
                break;
            // State 16 is the gem inlay list.
            case 16:
                this.gameState.inlayUi.draw(this.graphics, 0, 0);
                this.drawItemList(this.gameState.inlayItems, 4, 51, 83, 37, 100, 60, 37, this.gameState.cursorOffset);
                this.drawItemSlot(this.gameState.inlayItems, 39, 56, 37, 2);

                // Called from paint, it refreshes inlayError for the current selection before the
                // hint below is chosen.
                this.gameState.checkEquipSlot();
                if (this.gameState.inlayError != -1) {
                    this.graphics.setColor(this.colors[5]);
                    this.graphics.drawString(this.gemSlotMessages[this.gameState.inlayError], 120, 232, 17);
                } else {
                    this.graphics.setColor(this.colors[0]);
                    this.graphics.drawString("\uff15\u952e\u67e5\u770b\u5d4c\u5165\u7ed3\u679c", 120, 232, 17);
                }
                break;
            // State 17 matches the bag tab of state 11, but its two-choice cursor moves 88 px per
            // choice and its prompt sits 10 px higher.
            case 17:
                this.gameState.neatenUi.draw(this.graphics, 0, 0);
                this.drawItemList(this.gameState.items, 5, 51, 83, 38, 100, 60, 38, this.gameState.cursorOffset);
                this.drawItemSlot(this.gameState.items, 39, 56, 38, 2);
                if (this.gameState.subActive) {
                    if (this.gameState.itemMenuKind == 0) {
                        this.gameState.pitchOnUi1.draw(this.graphics, 0, 0);
                        this.graphics.setColor(16777215);
                        this.graphics.drawString("\u662f\u5426\u4e22\u5f03", 120, 94, 17);
                    } else {
                        this.gameState.pitchOnUi2.draw(this.graphics, 0, 0);
                        this.renderer.drawImage(this.gameState.mixedImages[18], 84 + 88 * this.gameState.subCursor, 120, Sprite.TRANS_NONE, 0);
                    }
                }
                this.graphics.setColor(this.colors[0]);
                this.graphics.drawString("\u80cc\u5305\uff1a" + this.gameState.items.size + "/" + this.gameState.items.items.length,
                        120, 272, 17);
                this.drawGoldCount();
                break;
            // State 18 uses the state 10 layout with the gem shop's stock in place of the item
            // shop's.
            case 18:
                this.gameState.dealUi.draw(this.graphics, 0, 0);
                if (this.gameState.dealUi.selected == 0) {
                    this.drawItemList(this.gameState.gemShopItems, 5, 34, 98, 37, 83, 75, 37, this.gameState.cursorOffset);
                    this.drawItemSlot(this.gameState.gemShopItems, 22, 71, 37, 2);
                } else {
                    this.drawItemList(this.gameState.items, 5, 34, 98, 37, 83, 75, 37, this.gameState.cursorOffset);
                    this.drawItemSlot(this.gameState.items, 22, 71, 37, 2);
                }
                this.drawGoldCount();
                this.graphics.setColor(this.colors[0]);
                this.graphics.drawString("\u80cc\u5305\uff1a" + this.gameState.items.size + "/" + this.gameState.items.items.length,
                        120, 270, 17);
                if (this.gameState.sellConfirm) {
                    this.gameState.pitchOnUi1.draw(this.graphics, 0, 0);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("\u662f\u5426\u5356\u51fa", 120, 104, 17);
                }
                break;
            // State 20 previews an inlay. Four stat rows at y 57 + 31 × i show the deltas, and the
            // percentage rows below are stacked by rowCounter.
            case 20:
                this.gameState.lsoftUi.draw(this.graphics, 0, 0);
                this.graphics.setColor(16777215);
                this.graphics.drawString("\u653b\u51fb", 41, 57, 0);
                this.graphics.drawString("\u9632\u5fa1", 41, 88, 0);
                this.graphics.drawString("\u66b4\u51fb", 41, 119, 0);
                this.graphics.drawString("\u751f\u547d", 41, 150, 0);
                this.drawStatDelta(0);
                this.drawStatDelta(1);
                this.drawStatDelta(2);
                this.drawStatDelta(3);
                // Rows 4 to 7 of previewStats use the name pairs starting at 12, 14, 16 and 18.
                // Bonus entries 8 to 11 use single names 4, 6, 8 and 10.
                this.drawAttributeRow(4, 12);
                this.drawAttributeRow(5, 14);
                this.drawAttributeRow(6, 16);
                this.drawAttributeRow(7, 18);
                this.drawAttributeChange(8, 4);
                this.drawAttributeChange(9, 6);
                this.drawAttributeChange(10, 8);
                this.drawAttributeChange(11, 10);
                this.rowCounter = 0;
                // The price prompt alternates between two colours on every frame.
                if (this.gameState.idleTimer % 2 == 0) {
                    this.graphics.setColor(16777215);
                } else {
                    this.graphics.setColor(65280);
                }
                this.graphics.drawString("\u662f\u5426\u82b1\u8d3925\u91d1\u9576\u5d4c", 120, 260, 17);
                this.drawProgress(this.gameState.applying, "\u5d4c\u5165\u4e2d\u2026\u2026");
                break;
            // State 21 is the teleport map. mapNodes row 0 is a world x, row 1 a screen y, and row
            // 2 an index into locationNames.
            case 21:
            {
                this.gameState.battle.drawWorldMap();
                short[][] points = this.gameState.battle.mapNodes;
                int index = this.gameState.hitIndex;
                if (this.gameState.hoverHit) {
                    // The hovered node gets a four-frame animation, and its name is drawn twice 1
                    // px apart as a shadowed caption.
                    this.renderer.drawImage(this.gameState.battle.minimapImages[this.gameState.idleTimer % 4],
                            points[0][index] - this.viewport.offsetX, points[1][index], Sprite.TRANS_NONE, 3);
                    this.graphics.setColor(10682388);
                    this.graphics.drawString(this.locationNames[points[2][index]], 55, 8, 17);
                    this.graphics.setColor(this.colors[4]);
                    this.graphics.drawString(this.locationNames[points[2][index]], 54, 7, 17);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("\u4e2d\u952e\u4f20\u9001", 195, 8, 17);
                    // A cost tag appears only when calcCost is positive. It sits below nodes near
                    // the top (y < 50) and above the others: a node at y 40 gets the tag image at
                    // y 73.
                    if (calcCost(this.gameState.stageCode, points[2][index]) > 0) {
                        this.renderer.drawImage(this.gameState.buttonImages[11], points[0][index] - this.viewport.offsetX,
                                points[1][index] - (points[1][index] < 50 ? -33 : 10), Sprite.TRANS_NONE, 33);
                        this.graphics.setColor(0);
                        this.graphics.drawString("\u9700" + calcCost(this.gameState.stageCode, points[2][index]) + "\u91d1",
                                points[0][index] - this.viewport.offsetX,
                                points[1][index] - (points[1][index] < 50 ? -30 : 15), 33);
                    }
                }
                // Mode 2 also lays out and scrolls its own ticker, which shares scrollOffset and
                // the shared layout.
                this.drawKeyHints(2);
                this.renderer.drawImage(this.gameState.mixedImages[18], this.gameState.camera.toScreenX(this.gameState.pickX),
                        this.gameState.pickY, Sprite.TRANS_NONE, 20);
                if (this.gameState.teleportConfirm) {
                    this.gameState.pitchOnUi1.draw(this.graphics, 0, 0);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("\u662f\u5426\u82b1\u8d39" + calcCost(this.gameState.stageCode, points[2][index])
                            + "\u91d1\u4f20\u9001", 120, 104, 17);
                }
                break;
            }
            // State 22 lists levelTable[level][3] to [7] for the current weapon level, three glyph
            // widths after each label, plus extra lines at levels 2 to 6.
            case 22:
                this.gameState.lsoftUi.draw(this.graphics, 0, 0);
                this.graphics.setColor(16777215);
                this.graphics.drawString("\u653b\u51fb", 41, 57, 0);
                this.graphics.drawString("\u9632\u5fa1", 136, 57, 0);
                this.graphics.drawString("\u66b4\u51fb", 41, 88, 0);
                this.graphics.drawString("\u751f\u547d", 136, 88, 0);
                this.graphics.drawString("\u6012\u6c14", 41, 119, 0);
                this.graphics.setColor(65280);
                this.graphics.drawString(this.gameState.battle.levelTable[this.gameState.battle.level][3] + "",
                        41 + this.chineseCharWidth * 3, 57, 0);
                this.graphics.drawString(this.gameState.battle.levelTable[this.gameState.battle.level][4] + "",
                        136 + this.chineseCharWidth * 3, 57, 0);
                this.graphics.drawString(this.gameState.battle.levelTable[this.gameState.battle.level][5] + "",
                        41 + this.chineseCharWidth * 3, 88, 0);
                this.graphics.drawString(this.gameState.battle.levelTable[this.gameState.battle.level][6] + "",
                        136 + this.chineseCharWidth * 3, 88, 0);
                this.graphics.drawString(this.gameState.battle.levelTable[this.gameState.battle.level][7] + "",
                        41 + this.chineseCharWidth * 3, 119, 0);
                switch (this.gameState.battle.level) {
                    case 2:
                        this.graphics.drawString("\u9576\u5d4c\u69fd\u589e\u52a0\u52303\u4e2a", 20, 150, 0);
                        break;
                    case 3:
                        this.graphics.drawString("\u5b66\u4f1a\u706d\u7a7a\u9f99\u7259\uff0c\u5347\u9f99\u952e\u4f7f\u7528", 20, 150, 0);
                        this.graphics.drawString("\u9576\u5d4c\u69fd\u589e\u52a0\u52304\u4e2a", 20, 181, 0);
                        break;
                    case 4:
                        this.graphics.drawString("\u9576\u5d4c\u69fd\u589e\u52a0\u52305\u4e2a", 20, 150, 0);
                        break;
                    case 5:
                        this.graphics.drawString("\u9576\u5d4c\u69fd\u589e\u52a0\u52306\u4e2a", 20, 150, 0);
                        break;
                    case 6:
                        this.graphics.drawString("\u5b66\u4f1a\u795e\u9b3c\u65e0\u53cc\uff0c\u4e71\u821e\u952e\u4f7f\u7528", 20, 150, 0);
                        this.graphics.drawString("\u9576\u5d4c\u69fd\u589e\u52a0\u52307\u4e2a", 20, 181, 0);
                        break;
                    default:
                        break;
                }
                break;
            case 23:
                this.drawStorageMenu();
                break;
            // State 24 draws the weapon animation centred on the camera offset. The weapon name,
            // with a 1 px shadow, appears once weaponStep passes 29.
            case 24:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 320);
                this.gameState.battle.drawTransformed(this.gameState.weaponIcons, this.gameState.weaponMap,
                        this.gameState.weaponSprites, 120 + this.viewport.offsetX, 160 + this.viewport.offsetY,
                        this.gameState.weaponSequence[this.gameState.weaponStep], true);
                if (this.gameState.weaponStep > 29) {
                    this.graphics.setColor(255);
                    this.graphics.drawString("\u83b7\u5f97" + this.weaponNames[this.gameState.battle.level], 120, 20, 17);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("\u83b7\u5f97" + this.weaponNames[this.gameState.battle.level], 119, 19, 17);
                }
                break;
            case 30:
                this.drawRewardList();
                break;
            // States 31 to 34 are exit and return prompts. Their answers sit in the bottom
            // corners, at x 0 with BOTTOM|LEFT and at x 240 with BOTTOM|RIGHT.
            case 31:
                this.graphics.drawImage(this.exitImage, 0, 0, 20);
                this.graphics.setColor(16776089);
                this.graphics.drawString("\u786e\u8ba4\u9000\u51fa", 120, 160, 33);
                this.graphics.drawString("\u5426", 0, 320, 36);
                this.graphics.drawString("\u662f", 240, 320, 40);
                break;
            case 32:
                this.graphics.drawImage(this.exitImage, 0, 0, 20);
                this.graphics.setColor(16776089);
                this.graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 120, 150, 33);
                this.graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", 120, 170, 33);
                this.graphics.drawString("wap.game.example", 120, 190, 33);
                this.graphics.drawString("\u786e\u8ba4", 0, 320, 36);
                this.graphics.drawString("\u9000\u51fa", 240, 320, 40);
                break;
            case 33:
                this.graphics.drawImage(this.exitImage, 0, 0, 20);
                this.graphics.setColor(16776089);
                this.graphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\u8054\u7f51", 120, 150, 33);
                this.graphics.drawString("\u786e\u8ba4", 0, 320, 36);
                this.graphics.drawString("\u8fd4\u56de", 240, 320, 40);
                break;
            // State 34 draws no background of its own, so its text sits on the black clear from
            // the top of paint.
            case 34:
                this.graphics.setColor(16776089);
                this.graphics.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", 120, 150, 33);
                this.graphics.drawString("\u786e\u8ba4", 0, 320, 36);
                this.graphics.drawString("\u8fd4\u56de", 240, 320, 40);
                break;
            default:
                break;
        }
        // The skip hint for state 3 is drawn after the switch, with a 1 px shadow, and blinks on 2
        // frames of 4.
        if (this.gameState.state == 3) {
            this.graphics.setColor(255);
            if (this.gameState.idleTimer % 4 < 2) {
                this.graphics.drawString("\uff10\u952e\u8df3\u8fc7", 121, 311, 33);
            }
            this.graphics.setColor(16777215);
            if (this.gameState.idleTimer % 4 < 2) {
                this.graphics.drawString("\uff10\u952e\u8df3\u8fc7", 120, 310, 33);
            }
        }
        // The status popup is left out during a fade and on the loading screen.
        if (!this.gameState.fading && this.gameState.state != 7) {
            this.drawStatusOverlay();
        }
        // The message box comes before the screen fade so a fade can dim it. The pause cover is
        // drawn last so it hides everything.
        this.drawMessageBox();
        this.drawScreenFade();
        if (this.paused) {
            this.graphics.setClip(0, 0, 240, 320);
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 240, 320);
            // setColor keeps only the low 24 bits, so -1 draws white.
            this.graphics.setColor(-1);
            this.graphics.drawString("\u6e38\u620f\u6682\u505c", 120, 160, 33);
            this.graphics.drawString("\u8fd4\u56de", 230, 310, 40);
        }
    }

    /**
     * Items sit 40 px apart from y 57. The cursor image goes 3 px higher, at 54 + 40 ×
     * pauseCursor, so it lines up with the item text.
     */
    private void drawPauseMenu() {
        this.gameState.lsoftUi.draw(this.graphics, 0, 0);
        this.graphics.setColor(this.colors[0]);
        for (int i = 0; i < this.pauseMenuItems.length; i++) {
            this.graphics.drawString(this.pauseMenuItems[i], 120, 57 + i * 40, 17);
        }
        this.renderer.drawImage(this.gameState.mixedImages[3], 120, 54 + this.gameState.pauseCursor * 40, Sprite.TRANS_NONE, 17);
    }

    /**
     * Title at y 46, then fixed text lines every 25 px from y 90, all centred on x 120.
     */
    private void drawAboutScreen() {
        this.gameState.lsoftUi.draw(this.graphics, 0, 0);
        String[] text = new String[]{
            "\u5f00\u53d1\u5546:\u793a\u4f8b\u5de5\u4f5c\u5ba4", "\u5ba2\u670d\u7535\u8bdd:000-00000000",
            "\u5ba2\u670d\u90ae\u7bb1\uff1asupport@studio.example", "\u793a\u4f8b\u5de5\u4f5c\u5ba4",
            "\u516c\u53f8\u4e3a\u516c\u53f8\u5200\u9b422-", "\u5c01\u5370\u4e4b\u6218(\u793a\u4f8b)\u6e38\u620f\u7684\u8f6f",
            "\u4ef6\u8457\u4f5c\u6743\u4eba"};
        for (int i = 0; i < text.length; i++) {
            this.graphics.drawString(text[i], 120, 90 + i * 25, 17);
        }
        this.graphics.drawString("\u5173  \u4e8e", 120, 46, 17);
    }

    /**
     * The frames come from slotOrder, chosen by levelTable[level][12], so only the slots open at
     * this weapon level are drawn. Indices below 4 get the gem frame, and the others get the
     * second frame.
     */
    private void drawGemSlots() {
        int[] layout = this.gameState.slotOrder[this.gameState.battle.levelTable[this.gameState.battle.level][12]];
        for (int i = 0; i < layout.length; i++) {
            if (layout[i] < 4) {
                this.renderer.drawImage(this.gameState.mixedImages[29], this.slotPositions[layout[i]][0], this.slotPositions[layout[i]][1], Sprite.TRANS_NONE, 0);
            } else {
                this.renderer.drawImage(this.gameState.mixedImages[28], this.slotPositions[layout[i]][0], this.slotPositions[layout[i]][1], Sprite.TRANS_NONE, 0);
            }
        }
        // Icons are drawn for every filled slot, 7 px above the frame position, even if its frame
        // was not drawn.
        for (int i = 0; i < this.gameState.battle.slots.length; i++) {
            // slots[i] is {type, level, value}, and type -1 marks an empty slot.
            if (this.gameState.battle.slots[i][0] != -1) {
                this.renderer.drawImage(this.gameState.itemImages[this.gameState.battle.slots[i][0]], this.slotPositions[i][0], this.slotPositions[i][1] - 7, Sprite.TRANS_NONE, 0);
            }
        }
        int slot = this.gameState.selectedSlot;
        if (this.gameState.battle.slots[slot][0] != -1) {
            // Types below 4 show name, level and flat bonus on two lines. Types 4 to 17 show a
            // wrapped percentage, and later types show a plain value.
            if (this.gameState.battle.slots[slot][0] < 4) {
                this.graphics.setColor(16764006);
                this.graphics.drawString(this.gameState.itemNames[this.gameState.battle.slots[slot][0]] + this.gameState.battle.slots[slot][1] + "\u7ea7", 120, 215, 17);
                this.graphics.drawString(this.attributeNames[this.gameState.battle.slots[slot][0]] + this.gameState.battle.slots[slot][2], 120, 235, 17);
                this.graphics.setColor(6674541);
            } else if (this.gameState.battle.slots[slot][0] < 18) {
                this.drawTextWrap(this.attributeNames[this.gameState.battle.slots[slot][0]] + this.gameState.battle.slots[slot][2] + "%", 30, 220, 180, 16764006, 0, 0);
            } else {
                this.drawTextWrap(this.attributeNames[this.gameState.battle.slots[slot][0]] + this.gameState.battle.slots[slot][2], 30, 220, 180, 16764006, 0, 0);
            }
        } else {
            // An empty slot shows which kind of item it accepts: gem slots below index 4, and the
            // other kind from 4 on.
            this.graphics.setColor(16764006);
            if (slot < 4) {
                this.graphics.drawString("\u6b64\u69fd\u53ea\u80fd\u9576\u5d4c\u5b9d\u77f3", 120, 240, 17);
            } else {
                this.graphics.drawString("\u6b64\u69fd\u53ea\u80fd\u9576\u5d4c\u795e\u77f3", 120, 240, 17);
            }
        }
        this.graphics.setColor(16777215);
        this.graphics.drawString("\uff15\u952e\u5d4c\u5165", 163, 170, 0);
        this.graphics.drawString("\uff17\u952e\u5378\u4e0b", 163, 190, 0);
    }

    /**
     * The colour compares the preview with current stats: colors[1] for higher, colors[5] for
     * lower and colors[0] for equal. With row 4 (threshold 10), a value of 12 prints
     * attributeNames[13], 5 prints [12], and 0 prints nothing.
     */
    private void drawAttributeRow(int row, int attribute) {
        if (this.gameState.previewStats[row] > this.gameState.battle.stats[row]) {
            this.graphics.setColor(this.colors[1]);
        } else if (this.gameState.previewStats[row] < this.gameState.battle.stats[row]) {
            this.graphics.setColor(this.colors[5]);
        } else {
            this.graphics.setColor(this.colors[0]);
        }
        if (this.gameState.previewStats[row] >= this.attributeThresholds[row - 4]) {
            // Attributes below 18 get "%". Row 7 uses attribute 18, so its value is printed bare.
            this.graphics.drawString(this.attributeNames[attribute + 1] + this.gameState.previewStats[row] + (attribute < 18 ? "%" : ""), 41, 181 + this.rowCounter * 23, 0);
            this.rowCounter++;
        } else if (this.gameState.previewStats[row] > 0) {
            this.graphics.drawString(this.attributeNames[attribute] + this.gameState.previewStats[row] + (attribute < 18 ? "%" : ""), 41, 181 + this.rowCounter * 23, 0);
            this.rowCounter++;
        }
    }

    /**
     * Same colour rule as drawAttributeRow, but it compares bonusHolder with battle.bonus and
     * always appends "%". Nothing is drawn unless the previewed bonus is positive.
     */
    private void drawAttributeChange(int attribute, int nameIndex) {
        if (this.gameState.bonusHolder[attribute] > this.gameState.battle.bonus[attribute]) {
            this.graphics.setColor(this.colors[1]);
        } else if (this.gameState.bonusHolder[attribute] < this.gameState.battle.bonus[attribute]) {
            this.graphics.setColor(this.colors[5]);
        } else {
            this.graphics.setColor(this.colors[0]);
        }
        if (this.gameState.bonusHolder[attribute] > 0) {
            this.graphics.drawString(this.attributeNames[nameIndex] + this.gameState.bonusHolder[attribute] + "%", 41, 181 + this.rowCounter * 23, 0);
            this.rowCounter++;
        }
    }

    /**
     * Shows the previewed stat with its change. Preview 120 against current 100 prints "120
     * (+20)", 90 against 100 prints "90  (-10)", and equal values print only the number.
     */
    private void drawStatDelta(int statIndex) {
        if (this.gameState.previewStats[statIndex] > this.gameState.battle.stats[statIndex]) {
            this.graphics.setColor(this.colors[1]);
        } else if (this.gameState.previewStats[statIndex] < this.gameState.battle.stats[statIndex]) {
            this.graphics.setColor(this.colors[5]);
        } else {
            this.graphics.setColor(16777215);
        }
        if (this.gameState.previewStats[statIndex] - this.gameState.battle.stats[statIndex] > 0) {
            this.graphics.drawString(this.gameState.previewStats[statIndex]
            + "  (+"
            + (this.gameState.previewStats[statIndex] - this.gameState.battle.stats[statIndex])
            + ")", 41 + this.chineseCharWidth * 3, 57 + statIndex * 31, 0);
        } else {
            this.graphics.drawString(this.gameState.previewStats[statIndex]
            + ((this.gameState.previewStats[statIndex] - this.gameState.battle.stats[statIndex]) < 0 ? ("  ("
            + (this.gameState.previewStats[statIndex] - this.gameState.battle.stats[statIndex]) + ")") : "")
            , 41 + this.chineseCharWidth * 3, 57 + statIndex * 31, 0);
        }
    }

    /**
     * rewardTable[i] is {type, level or amount}. Type 24 is shown with buttonImages[5] and its
     * number instead of a name.
     */
    private void drawRewardList() {
        // Rows sit 36 px apart from y 87, with the icon at x 46 and the name at x 93. Levelled
        // types also get their level, four glyph widths after the name.
        this.gameState.helpUi.draw(this.graphics, 0, 0);
        this.renderer.drawImage(this.gameState.letterImages[28], 120, 50, Sprite.TRANS_NONE, 17);
        for (int i = 0; i < this.gameState.rewardTable.length; i++) {
            setRarityColor(this.gameState.rewardTable[i][0], this.gameState.rewardTable[i][1]);
            if (this.gameState.rewardTable[i][0] != 24) {
                this.graphics.drawImage(this.gameState.itemImages[this.gameState.rewardTable[i][0]], 46, i * 36 + 87, 0);
                this.graphics.drawString(this.gameState.itemNames[this.gameState.rewardTable[i][0]], 93, i * 36 + 92, 0);
                if (this.gameState.rewardTable[i][0] < 4) {
                    this.graphics.drawString(this.gameState.rewardTable[i][1] + "\u7ea7", 93 + 4 * this.chineseCharWidth, i * 36 + 92, 0);
                }
            } else {
                this.graphics.drawImage(this.gameState.buttonImages[5], 46, 93, 0);
                this.graphics.drawString(this.gameState.rewardTable[i][1] + "", 93, 95, 0);
            }
        }
        // If the bag has room, the hint shows on 3 frames of 4 and only once section is above 3. A
        // full bag instead shows a warning that alternates white and red.
        if (!this.gameState.bagFull) {
            this.graphics.setColor(16777215);
            if (this.gameState.idleTimer % 4 < 3 && this.gameState.section > 3) {
                this.graphics.drawString("\u53f3\u8f6f\u952e\u83dc\u5355\u53ef\u9576\u5d4c\u5b9d\u77f3", 120, 250, 17);
            }
        } else {
            if (this.gameState.idleTimer % 4 < 3) {
                this.graphics.setColor(16777215);
            } else {
                this.graphics.setColor(16711680);
            }
            this.graphics.drawString("\u80cc\u5305\u5df2\u6ee1\u8bf7\u6574\u7406\u80cc\u5305", 120, 250, 17);
        }
    }

    /**
     * When show is true, the screen is dimmed and a 2 px bar grows with stateTimer out of 10. At
     * stateTimer 5 it is 50%, a 60 px line ending at x 120.
     */
    private void drawProgress(boolean show, String label) {
        if (show) {
            this.graphics.drawRGB(this.gameState.dimPixels, 0, 240, 0, 0, 240, 320, true);
            int percent = this.gameState.stateTimer * 100 / 10;
            this.graphics.setColor(16376490);
            this.graphics.drawString(label, 120, 160, 33);
            this.graphics.setColor(4307930);
            this.graphics.drawLine(60, 190, 60 + percent * 120 / 100, 190);
            this.graphics.setColor(2055610);
            this.graphics.drawLine(60, 191, 60 + percent * 120 / 100, 191);
        }
    }

    /**
     * Integer division makes the factor 0 for from below 23, 1 for 23 to 45 and 2 from 46 on.
     * Going from 30 to 25 costs 1 × 5 × 5 = 25 gold.
     */
    static int calcCost(int from, int to) {
        return from / 23 * Math.abs(to - from) * 5;
    }

    /**
     * Two options 50 px apart. When option 0 is selected it alternates white and red, 3 frames of
     * 4 in white, and the cursor image sits 2 px above the option.
     */
    private void drawStorageMenu() {
        this.gameState.lsoftUi.draw(this.graphics, 0, 0);
        String[] options = new String[]{"\u878d\u5408\u5b9d\u77f3", "\u5b58\u50a8\u6e38\u620f"};
        this.graphics.setColor(16777215);
        for (int i = 0; i < options.length; i++) {
            this.graphics.drawString(options[i], 120, 50 + i * 50, 17);
        }
        if (this.gameState.saveMenuCursor == 0) {
            if (this.gameState.idleTimer % 4 < 3) {
                this.graphics.setColor(16777215);
            } else {
                this.graphics.setColor(16711680);
            }
            this.graphics.drawString(options[0], 120, 50, 17);
        }
        this.renderer.drawImage(this.gameState.mixedImages[3], 120, 48 + this.gameState.saveMenuCursor * 50, Sprite.TRANS_NONE, 17);
        drawProgress(this.gameState.saving, "\u5b58\u50a8\u4e2d\u2026\u2026");
    }

    /**
     * Gold is drawn at a fixed spot, x 104 and y 300.
     */
    private void drawGoldCount() {
        this.graphics.setColor(16756482);
        this.graphics.drawString(this.gameState.gold + "", 104, 300, 0);
    }

    /**
     * Clipped to `count` visible rows, starting 29 px above y. `scroll` shifts every row by scroll ×
     * stride for icons and scroll × dy for text, which is how the list scrolls. Levels are shown
     * only for types below 4, and prices only in states 10 and 18.
     */
    private void drawItemList(ObjectList itemList, int count, int x, int y, int stride, int xOffset, int yOffset, int dy, int scroll) {
        // The clip starts 29 px above the first row and covers count rows. With count 5 and stride
        // 37 it is 185 px high, so rows scrolled outside are cut off.
        this.graphics.setClip(0, y - 29, 240, count * stride);
        for (int i = 0; i < itemList.size; i++) {
            Item item = (Item) itemList.get(i);
            this.renderer.drawImage(this.gameState.itemImages[item.type], x, y + i * stride + scroll * stride, Sprite.TRANS_NONE, 33);
            setRarityColor(item.type, item.level);
            // Level text goes four glyph widths to the right of the name's x, and only levelled
            // types (below 4) have it.
            if (item.type < 4) {
                this.graphics.drawString(item.level + "\u7ea7", xOffset - 8 + 4 * this.chineseCharWidth, dy * i + yOffset + scroll * dy, 0);
            }
            this.graphics.drawString(this.gameState.itemNames[item.type], xOffset - 8, dy * i + yOffset + scroll * dy, 0);
            // Only the two shop states show prices: the buy price when dealUi.selected is 0,
            // otherwise the sell price.
            if (this.gameState.state == 10 || this.gameState.state == 18) {
                if (this.gameState.dealUi.selected == 0) {
                    this.graphics.drawString(item.price + "", 185, dy * i + yOffset + scroll * dy, 0);
                } else {
                    this.graphics.drawString(item.sellPrice + "", 185, dy * i + yOffset + scroll * dy, 0);
                }
            }
        }
        this.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * The cursor frame blinks on 3 frames of 5. Rows up to lastRowBelow get the detail box below
     * the row; later rows get it 73 px above, so it stays on screen.
     */
    private void drawItemSlot(ObjectList itemList, int x, int y, int stride, int lastRowBelow) {
        if (this.gameState.idleTimer % 5 > 1) {
            this.renderer.drawImage(this.gameState.mixedImages[6], x, y + this.gameState.cursorPage * stride, Sprite.TRANS_NONE, 20);
        }
        // cursorPage is the visible row of the cursor. drawItemDetail gets it as slot, so its
        // detail box moves with that row while cursorIndex picks the item.
        if (this.gameState.cursorPage <= lastRowBelow) {
            this.renderer.drawImage(this.gameState.mixedImages[18], x + 21, y + this.gameState.cursorPage * stride + 21, Sprite.TRANS_NONE, 20);
            this.gameState.itemIntroUi.draw(this.graphics, x + 32, y + this.gameState.cursorPage * stride + 28);
            drawItemDetail(itemList, x + 32, y + 28, stride, this.gameState.cursorPage, this.gameState.cursorIndex);
        } else {
            this.renderer.drawImage(this.gameState.mixedImages[18], x + 21, y + this.gameState.cursorPage * stride - 10, Sprite.TRANS_ROT270, 20);
            this.gameState.itemIntroUi.draw(this.graphics, x + 32, y + this.gameState.cursorPage * stride - 73);
            drawItemDetail(itemList, x + 32, y - 73, stride, this.gameState.cursorPage, this.gameState.cursorIndex);
        }
    }

    /**
     * Types from 4 up get a wrapped description, with "%" only below 22. Levelled types get one
     * centred line. An empty list shows a red notice instead.
     */
    private void drawItemDetail(ObjectList itemList, int x, int y, int stride, int slot, int index) {
        if (itemList.size > 0) {
            Item item = (Item) itemList.get(index);
            if (item.type >= 4) {
                drawTextWrap(this.attributeNames[item.type] + item.value + (item.type < 22 ? "%" : ""), x + 10, y + slot * stride + 10, 140, 16764006, 0, 0);
            } else {
                this.graphics.setColor(16764006);
                this.graphics.drawString(this.attributeNames[item.type] + item.value, x + 80, y + slot * stride + 18, 17);
                this.graphics.setColor(6674541);
            }
        } else {
            this.graphics.setColor(16711680);
            this.graphics.drawString("\u65e0\u7269\u54c1", 120, y + slot * stride + 20, 17);
        }
    }

    /**
     * Levelled types use (level - 1) / 3: levels 1 to 3 give colour 0, 13 to 15 give colour 4, and
     * 16 or more give colour 5. Java division truncates toward zero, so level 0 also gives colour
     * 0. Types 4 to 11, 12 to 19, and 22 to 23 have fixed tiers, and all other types use colour 0.
     */
    private void setRarityColor(short type, short level) {
        if (type < 4) {
            if (level > 16) {
                this.graphics.setColor(this.colors[5]);
            } else {
                this.graphics.setColor(this.colors[(level - 1) / 3]);
            }
        } else if (type < 12) {
            this.graphics.setColor(this.colors[2]);
        } else if (type < 20) {
            this.graphics.setColor(this.colors[3]);
        } else if (type == 22 || type == 23) {
            this.graphics.setColor(this.colors[4]);
        } else {
            this.graphics.setColor(this.colors[0]);
        }
    }

    /**
     * popupType -1 shows only the location banner, and -2 and -3 are healing notices. Other values
     * index popupMessages, with their own layouts for 1, 4, 7, 8, 13 and 14.
     */
    private void drawStatusOverlay() {
        if (this.gameState.popupActive) {
            // Each popup except the location banner gets the shadowed middle box, with text in
            // colors[5]. The banner draws a black strip near the top with the name in colors[4].
            if (this.gameState.popupType != -1) {
                this.graphics.drawRGB(this.gameState.shadowPixels, 0, 226, 7, 119, 226, 80, true);
                this.gameState.middleCueUi.draw(this.graphics, 0, 32);
                this.graphics.setColor(this.colors[5]);
            } else {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 28, 240, 20);
                this.graphics.setColor(this.colors[4]);
                this.graphics.drawString(this.locationNames[this.gameState.stageCode], 120, 30, 17);
            }
            if (this.gameState.popupType == 1) {
                this.graphics.drawString(this.popupMessages[this.gameState.popupType], 120, 125, 17);
                this.graphics.drawString("\u5269\u4f59\u91d1\u94b1 " + this.gameState.gold, 120, 160, 17);
            } else if (this.gameState.popupType == 4) {
                this.graphics.drawString(this.popupMessages[this.gameState.popupType], 120, 125, 17);
                this.graphics.drawString("\u83b7\u5f97\u91d1\u94b1 " + this.gameState.saleGold, 120, 160, 17);
            } else if (this.gameState.popupType == 7) {
                this.graphics.drawString(this.locationNames[this.gameState.stageCode], 120, 125, 17);
                this.graphics.drawString(this.popupMessages[this.gameState.popupType], 120, 160, 17);
            } else if (this.gameState.popupType == -2) {
                this.graphics.drawString("\u751f\u547d\u6062\u590d20%", 120, 125, 17);
                this.graphics.drawString("\u751f\u547d " + this.gameState.battle.hero.hp + "/" + this.gameState.battle.hero.maxHp, 120, 160, 17);
            } else if (this.gameState.popupType == -3) {
                this.graphics.drawString("\u751f\u547d\u6062\u590d50%", 120, 125, 17);
                this.graphics.drawString("\u751f\u547d " + this.gameState.battle.hero.hp + "/" + this.gameState.battle.hero.maxHp, 120, 160, 17);
            } else if (this.gameState.popupType == 13) {
                this.graphics.drawString("\u6700\u5927\u751f\u547d\u503c\u589e\u52a050", 120, 125, 17);
                this.graphics.drawString("\u6700\u5927\u751f\u547d\u503c " + this.gameState.battle.hero.maxHp, 60, 160, 0);
                this.graphics.setColor(this.colors[1]);
                this.graphics.drawString("(+50)", 160, 160, 0);
            } else if (this.gameState.popupType == 14) {
                this.graphics.drawString("\u6700\u5927\u6012\u6c14\u503c\u589e\u52a050", 120, 125, 17);
                this.graphics.drawString("\u6700\u5927\u6012\u6c14\u503c " + this.gameState.battle.hero.maxRage, 60, 160, 0);
                this.graphics.setColor(this.colors[1]);
                this.graphics.drawString("(+50)", 160, 160, 0);
            } else if (this.gameState.popupType != -1) {
                if (this.gameState.popupType == 8) {
                    this.graphics.drawString("\u9b42\u4e4b\u78a7\u7389\u88ab\u5e72\u6270", 120, 125, 17);
                    this.graphics.drawString("\u65e0\u6cd5\u67e5\u770b\u5730\u56fe", 120, 145, 17);
                } else {
                    this.graphics.drawString(this.popupMessages[this.gameState.popupType], 120, 135, 17);
                }
            }
        }
    }

    /**
     * Counts decimal digits by repeated division: 1234 gives 4. Zero gives 0, and a negative
     * number counts like its absolute value because division truncates.
     */
    public static int countDigits(int value) {
        int count = 0;
        while (value != 0) {
            value /= 10;
            count++;
        }
        return count;
    }

    /**
     * Draws num as length digits from a strip image of 15 px cells. Each digit is clipped to 15 ×
     * 27 at y 80, and the strip is shifted left by 15 × digit. Digits sit 16 px apart, and (width
     * - length) / 2 cells of padding centre them.
     */
    public final void drawNumber(int num, int length, int x, int y, int unusedPadding, int unusedPadding2, Image image, int width, int unused) {
        if (length != 0) {
            for (int i = 0; i < length; i++) {
                // The modulo drops digits already drawn, and the division below picks the next
                // digit. For 345 with length 3: 345 / 100 = 3, then 45 / 10 = 4, then 5 / 1 = 5.
                num %= power(10, length - i);
                if (length - 1 != 0) {
                    this.graphics.setClip(x + i * 16 + (width - length) / 2 * 15, 80, 15, 27);
                    this.renderer.drawImage(image, -15 * (num / power(10, length - i - 1)) + x + i * 16 + (width - length) / 2 * 15, 80, Sprite.TRANS_NONE, 20);
                } else {
                    this.graphics.setClip(x + i * 16 + width / 2 * 15, 80, 15, 27);
                    this.renderer.drawImage(image, -15 * (num / power(10, length - i - 1)) + x + i * 16 + width / 2 * 15, 80, Sprite.TRANS_NONE, 20);
                }
            }
        } else {
            // With length 0, the strip's first cell is drawn at the centred position.
            this.graphics.setClip(x + (width - length) / 2 * 15, 80, 15, 27);
            this.renderer.drawImage(image, x + (width - length) / 2 * 15, 80, Sprite.TRANS_NONE, 20);
        }
        this.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Integer power by repeated multiplication: power(10, 3) = 1000. Exponent 0 and negative
     * exponents both return 1.
     */
    public static int power(int base, int exponent) {
        int result = 1;
        if (exponent == 0) {
            return 1;
        }
        if (exponent >= 1) {
            for (int i = 0; i < exponent; i++) {
                result *= base;
            }
        }
        return result;
    }

    /**
     * Allocates a 240x320 buffer once and fills it with black at fadeLevel. Only the low 8 bits of
     * fadeLevel survive the shift.
     */
    private void drawUpperFade()
    {
        // The buffer lives on gameState, so it is allocated once and refilled on every call.
        if (this.gameState.fadeBuffer == null) {
            this.gameState.fadeBuffer = new int[240 * 320];
        }
        for (int i = 0; i < this.gameState.fadeBuffer.length; i++) {
            this.gameState.fadeBuffer[i] = this.gameState.fadeLevel << 24;
        }
        this.graphics.drawRGB(this.gameState.fadeBuffer, 0, 240, 0, 0, 240, 320, true);
    }

    /**
     * Key events are only recorded in Keys' shared state here; the loop thread does the game
     * work.
     */
    protected final void keyPressed(int keyCode) {
        Keys.keyPressed(keyCode);
    }

    /**
     * Only records the release in Keys, like keyPressed.
     */
    protected final void keyReleased(int keyCode) {
        Keys.keyReleased(keyCode);
    }

    public final void showNotify() {
    }

    /**
     * Runs when the canvas leaves the screen. Every key is released and cleared so none stays
     * held, the pause cover is turned on, and the music is paused.
     */
    public final void hideNotify() {
        Keys.releaseAll();
        Keys.clear();
        this.paused = true;
        this.gameState.musicPlayer.pause();
    }

    /**
     * Each frame runs update, then handleInput, then paints. serviceRepaints blocks until paint
     * returns, so state is not changed mid-paint. Any exception ends the loop and destroys the
     * MIDlet, and so does requestExit.
     */
    public final void run()
    {
        try {
            while (!this.exitRequested) {
                long startTime = System.currentTimeMillis();
                this.gameState.update();
                this.gameState.handleInput();
                repaint();
                serviceRepaints();

                long endTime;
                // Cap the loop at one frame per 100 ms.
                if ((endTime = System.currentTimeMillis()) - startTime < 100L) {
                    // A frame that took 30 ms sleeps 70 ms. A frame over 100 ms does not sleep at
                    // all.
                    Thread.sleep(100L - (endTime - startTime));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a normal exit request and after any exception alike.
        this.midlet.destroyApp(true);
    }

    /**
     * Lays the text out at 220 px and restarts the reveal. The default backdrop is 240 × 65 pixels
     * of 2130706432, which is 0x7F000000, about half-transparent black.
     */
    public final void showMessage(String message, byte offset) {
        this.pendingMessage = message;
        layoutText(this.pendingMessage, 220);
        this.messageActive = true;
        this.messageOffset = offset;
        this.messageProgressPair[0] = 0;
        this.messageProgressPair[1] = 0;
        this.overlayPixels = new int[65 * 240];
        // The yes/no prompt starts fully shown (phase 2), and its backdrop is 226 × 80 to match
        // the middle box it is drawn in.
        if (this.messageOffset == -9) {
            this.messageProgressPair[0] = 2;
            this.overlayPixels = new int[80 * 226];
        }
        for (int i = 0; i < this.overlayPixels.length; i++) {
            this.overlayPixels[i] = 2130706432;
        }
    }

    private void drawMessageBox()
    {
        if (this.pendingMessage != null) {
            // Text starts at y 262 in the bottom box, or at y 133 in the middle layouts.
            int textY = 262;
            if (this.overlayImage != null) {
                // offset 18 places the portrait at the left edge, and every other offset places it
                // at the right edge.
                if (this.messageOffset == 18) {
                    this.renderer.drawImage(this.overlayImage, 0, 246, Sprite.TRANS_NONE, 36);
                } else {
                    this.renderer.drawImage(this.overlayImage, 240, 246, Sprite.TRANS_NONE, 40);
                }
            }
            if (this.messageOffset != -10 && this.messageOffset != -9) {
                // The scan length 240 must match the 240 px wide backdrop that showMessage
                // allocates for these offsets.
                this.graphics.drawRGB(this.overlayPixels, 0, 240, 0, 249, 240, 65, true);
                this.gameState.bottomBorderUi.draw(this.graphics, 0, 0);
                this.graphics.drawImage(this.gameState.frameImages[5], 120, 245 + this.gameState.idleTimer % 2, 3);
            } else {
                textY = 133;
                if (this.messageOffset == -9) {
                    this.graphics.drawRGB(this.overlayPixels, 0, 226, 7, 119, 226, 80, true);
                    this.gameState.middleCueUi.draw(this.graphics, 0, 32);
                } else {
                    this.graphics.drawRGB(this.overlayPixels, 0, 240, 0, 122, 240, 65, true);
                    this.gameState.middleBorderUi.draw(this.graphics, 0, 7);
                    this.graphics.drawImage(this.gameState.frameImages[5], 120, 191 + this.gameState.idleTimer % 2, 3);
                }
                if (this.messageOffset == -9) {
                    // The two answers sit on the second text row at x 40 and x 200, 160 px apart.
                    String[] optionLabels = new String[]{"\u662f", "\u5426"};
                    for (int i = 0; i < 2; i++) {
                        this.graphics.setColor(16777215);
                        this.graphics.drawString(optionLabels[i], 40 + i * 160, 133 + this.lineHeight, 0);
                    }
                    // Cursor x is 40 + labelOffset + 160 × promptChoice, beside the selected label.
                    this.renderer.drawImage(this.gameState.mixedImages[18], 40 + this.labelOffset + 160 * this.gameState.promptChoice, 133 + 2 * this.lineHeight - 11, Sprite.TRANS_NONE, 0);
                }
            }
            // Reveal the text line by line, widening the clip each frame.
            if (this.messageProgressPair[0] == 0) {
                this.graphics.setClip(10, textY, 10 + this.messageProgressPair[1], this.fontHeight + 1);
            } else if (this.messageProgressPair[0] == 1) {
                // In phase 1 the first row is drawn in full, then the clip moves to the second row
                // and grows there.
                this.graphics.setClip(10, textY, 220, this.fontHeight + 1);
                drawFormattedText(10, textY, 2, true);
                this.graphics.setClip(10, textY + this.lineHeight, 10 + this.messageProgressPair[1], this.fontHeight + 1);
            }

            // Draws both rows under the current clip, so in phase 0 only the revealed part of the
            // first row shows. From phase 2 on the clip is not narrowed, so both rows show in
            // full.
            drawFormattedText(10, textY, 2, true);
            // The clip grows by one glyph width per frame. With a 12 px glyph it reaches 228 on
            // the 19th frame and the phase advances on the 20th.
            if (this.messageProgressPair[1] >= 220) {
                this.messageProgressPair[0]++;
                this.messageProgressPair[1] = 0;
            } else {
                this.messageProgressPair[1] += this.chineseCharWidth;
            }
            this.graphics.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Called on the confirm key. With no message it steps the script. A press during the reveal
     * completes it. A press on a finished page moves two rows ahead, and a press on the last page
     * closes the message.
     */
    final void advanceMessage() {
        if (!this.messageActive) {
            this.gameState.script.next();
            return;
        }
        if (this.pendingMessage != null) {
            if (this.messageProgressPair[0] < 2) {
                this.messageProgressPair[0] = 2;
                this.messageProgressPair[1] = 0;
                return;
            }
            // layoutRows holds the row count. With 5 rows, scrollLine goes 0 → 2 → 4; then 4 < 3
            // fails and the message closes.
            if (this.scrollLine < this.layoutRows - 2) {
                this.messageProgressPair[0] = 0;
                this.messageProgressPair[1] = 0;
                this.scrollLine += 2;
                return;
            }
            // The message is closed first. Only a message flagged pendingClose also frees its
            // portrait and backdrop and resumes the script.
            resetMessage();
            if (this.pendingClose) {
                if (this.overlayImage != null)
                {
                    this.overlayImage = null;
                }
                this.overlayPixels = null;
                this.pendingClose = false;
                this.gameState.script.resume();
            }
        }
    }

    /**
     * Returns the message box to idle, with scrollLine -1 and no rows, so drawMessageBox draws
     * nothing until the next showMessage.
     */
    final void resetMessage() {
        this.messageActive = false;
        this.messageProgressPair[0] = 0;
        this.messageProgressPair[1] = 0;
        this.scrollLine = -1;
        this.pendingMessage = null;
        this.layoutRows = 0;
    }

    /**
     * The upperAlpha layer dims the scene, the caption is drawn on top of it, and the lowerAlpha
     * layer then dims the caption as well, so the two alphas fade the scene and the caption
     * separately.
     */
    private void drawScreenFade() {
        if (this.mapName != null) {
            for (int i = 0; i < this.screenBuffer.length; i++) {
                this.screenBuffer[i] = this.upperAlpha << 24;
            }
            this.graphics.drawRGB(this.screenBuffer, 0, 240, 0, 0, 240, 320, true);
            if (this.drawDialog) {
                // In state 3 three rows are drawn from x 40, centred around y 160. Elsewhere two
                // rows are drawn from x 20. storyOffset moves both vertically.
                if (this.gameState.state == 3) {
                    drawFormattedText(40, 160 - 2 * this.lineHeight + this.storyOffset, 3, true);
                } else {
                    drawFormattedText(20, 160 - this.lineHeight + this.storyOffset, 2, true);
                }
            }
            // A clear layer changes nothing, and a host that copies drawRGB pixels without
            // blending would black out the caption with it.
            if (this.lowerAlpha > 0) {
            for (int i = 0; i < this.screenBuffer.length; i++) {
                this.screenBuffer[i] = this.lowerAlpha << 24;
            }
            this.graphics.drawRGB(this.screenBuffer, 0, 240, 0, 0, 240, 320, true);
            }
        }
    }

    // '@', '&' and '*' switch colour, '|' breaks the line.
    private int drawTextWrap(String text, int x, int y, int width, int defaultColor, int altColor, int accentColor) {
        int charsPerLine = width / this.chineseCharWidth;
        // Half the leftover width centres the grid. For width 220 and a 12 px glyph, that gives 18
        // cells per line and an offset of 2 px.
        int offset = width % this.chineseCharWidth / 2;
        StringBuffer buffer = new StringBuffer(text);
        int line = 0;
        try {
            int wrapIndex = 0;
            this.graphics.setColor(defaultColor);
            for (int i = 0; i < buffer.length(); i++) {
                char ch;
                if ((ch = buffer.charAt(i)) == '@') {
                    this.graphics.setColor(defaultColor);
                    // Colour markers take no cell, so the position is pulled back by one.
                    wrapIndex--;
                } else if (ch == '&') {
                    this.graphics.setColor(altColor);
                    wrapIndex--;
                } else if (ch == '*') {
                    this.graphics.setColor(accentColor);
                    wrapIndex--;
                } else if (ch == '|') {
                    // '|' pads to the end of the current row. At position 5 of 18, wrapIndex grows
                    // by 12, so the next glyph lands at 18, the start of row 1. At the start of a
                    // row it takes no cell.
                    if ((i + wrapIndex) % charsPerLine != 0) {
                        wrapIndex += charsPerLine - (i + wrapIndex) % charsPerLine - 1;
                    } else {
                        wrapIndex--;
                    }
                } else {
                    // Only drawn glyphs update line, so trailing markers do not add a row to the
                    // result.
                    line = (wrapIndex + i) / charsPerLine;
                    this.graphics.drawChar(ch, x + offset + (wrapIndex + i) % charsPerLine * this.chineseCharWidth, y + (this.fontHeight + 1) * ((wrapIndex + i) / charsPerLine), 20);
                }
            }
        } catch (Exception e) {
        }
        return line + 1;
    }

    /**
     * Draws lineCount rows starting at scrollLine, stopping at the last laid-out row. It needs a
     * prior layoutText, which sets lineSegments and scrollLine 0. With useColors false the colour
     * pairs are skipped and the caller's colour applies.
     */
    private void drawFormattedText(int baseX, int baseY, int lineCount, boolean useColors) {
        int segmentCount = this.lineSegments.length;
        int line = this.scrollLine;
        int y = baseY;
        while (line < this.scrollLine + lineCount && line < segmentCount) {
            for (int i = 0; i < this.lineSegments[line].length; i += 2) {
                if (this.lineSegments[line][i] == -1) {
                    if (useColors) {
                        this.graphics.setColor(this.tagColors[this.lineSegments[line][i + 1]]);
                    }
                } else {
                    this.graphics.drawString(this.lineTexts[this.lineSegments[line][i]], this.lineSegments[line][i + 1] + baseX, y, 20);
                }
            }
            line++;
            y += this.lineHeight;
        }
    }

    // Tags: <0>..<7> set the colour, <空> adds a gap, <回> breaks the line, <中> centres the text up to the next <回>.
    final void layoutText(String text, int maxWidth) {
        this.lineLayout = new short[40][];
        StringBuffer[] lineBuffers = new StringBuffer[80];
        short lineIndex = 0;
        boolean hasPendingText = false;
        this.layoutRows = 0;
        short lineWidth = 0;
        int textLength = text.length();
        short currentColor = 0;
        short charWidth = (short) this.font.charWidth('c');

        this.labelOffset = (short) (charWidth << 1);
        this.lineHeight = (short) (this.font.getHeight() + (68 - 3 * this.font.getHeight()) / 2);
        // Every row opens with a colour pair, so a row drawn on its own still starts in the right
        // colour.
        appendSegment(-1, (short) 0, this.lineLayout[this.layoutRows]);
        int currentIndex = 0;
        while (currentIndex < textLength) {
            if (text.charAt(currentIndex) == '<') {
                // Reaching a tag closes the pending fragment, and the fragment's width is added to
                // lineWidth, so text after the tag continues on the same row.
                if (hasPendingText) {
                    appendSegment(lineIndex, lineWidth, this.lineLayout[this.layoutRows]);
                    lineIndex++;
                    System.out.println(this.font.stringWidth(lineBuffers[lineIndex - 1].toString()));
                    lineWidth += this.font.stringWidth(lineBuffers[lineIndex - 1].toString());
                }
                int tagEnd = text.indexOf('>', currentIndex);
                byte symbolIndex = 0;
                while (symbolIndex < this.symbols.length) {
                    if (this.symbols[symbolIndex] != text.charAt(currentIndex + 1)) {
                        symbolIndex++;
                        continue;
                    }
                    if (symbolIndex >= 0 && symbolIndex <= 7) {
                        appendSegment(-1, symbolIndex, this.lineLayout[this.layoutRows]);
                        currentColor = symbolIndex;
                    } else if (symbolIndex == 8) {
                        lineWidth += this.labelOffset;
                        if (lineWidth > maxWidth) {
                            lineWidth = this.labelOffset;
                            this.layoutRows++;
                        }
                    } else if (symbolIndex == 9) {
                        this.layoutRows++;
                        lineWidth = 0;
                        appendSegment(-1, currentColor, this.lineLayout[this.layoutRows]);
                    } else if (symbolIndex == 10) {
                        // Centres the text from just after the centre tag, assumed to be 3
                        // characters long, up to the next break tag. For maxWidth 220 and text 100
                        // px wide, lineWidth becomes (220 - 100) >> 1 = 60.
                        int centerEnd = text.indexOf("<\u56de", currentIndex + 3);
                        String centerTextSegment = text.substring(currentIndex + 3, centerEnd);
                        lineWidth = (short) (maxWidth - this.font.stringWidth(centerTextSegment) >> 1);
                    }
                    break;
                }
                currentIndex = tagEnd + 1;
                hasPendingText = false;
                continue;
            }
            if (lineBuffers[lineIndex] == null) {
                lineBuffers[lineIndex] = new StringBuffer();
            }
            lineBuffers[lineIndex].append(text.charAt(currentIndex));
            // The character that overflows is removed and the fragment is closed. currentIndex is
            // not advanced, so the same character starts the fragment on the new row.
            if (lineWidth + this.font.stringWidth(lineBuffers[lineIndex].toString()) > maxWidth) {
                lineBuffers[lineIndex].deleteCharAt(lineBuffers[lineIndex].length() - 1);
                appendSegment(lineIndex, lineWidth, this.lineLayout[this.layoutRows]);
                lineIndex++;
                this.layoutRows++;
                lineWidth = 0;
                appendSegment(-1, currentColor, this.lineLayout[this.layoutRows]);
            } else {
                // The last character closes both the fragment and the row, so the final row is
                // counted in layoutRows.
                if (currentIndex >= textLength - 1) {
                    appendSegment(lineIndex, lineWidth, this.lineLayout[this.layoutRows]);
                    lineIndex++;
                    this.layoutRows++;
                }
                currentIndex++;
            }
            hasPendingText = true;
        }
        // Trims to the rows and fragments actually used. layoutRows is now the row count.
        short[][] finalLayout = new short[this.layoutRows][];
        for (int i = 0; i < this.layoutRows; i++) {
            finalLayout[i] = this.lineLayout[i];
        }
        String[] finalTexts = new String[lineIndex];
        for (int i = 0; i < lineIndex; i++) {
            finalTexts[i] = lineBuffers[i].toString();
        }
        this.lineLayout = null;
        this.lineTexts = null;
        this.lineSegments = null;
        this.lineTexts = finalTexts;
        this.lineSegments = finalLayout;
        // Paging starts at the first row. advanceMessage moves scrollLine forward two rows at a
        // time.
        this.scrollLine = 0;
    }

    /**
     * Appends a pair to the current row by copying it into an array two entries longer. The result
     * is always stored at lineLayout[layoutRows], so callers must pass that same row.
     */
    private void appendSegment(int textIndex, short offset, short[] existing) {
        short[] segment;
        // A row with no pairs yet gets a fresh two-entry array.
        if (existing == null) {
            segment = new short[2];
            segment[0] = (short) textIndex;
            segment[1] = offset;
        } else {
            int length = existing.length;
            segment = new short[length + 2];
            System.arraycopy(existing, 0, segment, 0, length);
            segment[length] = (short) textIndex;
            segment[length + 1] = offset;
        }
        this.lineLayout[this.layoutRows] = segment;
    }

    /**
     * Draws the black legend panel under the map. modeIndex 0 shows map symbols, 1 shows movement
     * and a blinking target, and 2 shows teleport symbols plus a scrolling ticker.
     */
    final void drawKeyHints(int modeIndex) {
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 232, 240, 81);
        this.renderer.drawImage(this.gameState.frameImages[0], 120, 220 - this.gameState.idleTimer % 2, Sprite.TRANS_NONE, 17);
        this.renderer.drawImage(this.gameState.mixedImages[5], 0, 221, Sprite.TRANS_NONE, 20);
        this.renderer.drawImage(this.gameState.mixedImages[5], 129, 221, Sprite.TRANS_MIRROR, 20);
        this.renderer.drawImage(this.gameState.mixedImages[27], 0, 313, Sprite.TRANS_MIRROR, 20);
        if (modeIndex == 0) {
            this.graphics.setColor(16777215);
            this.renderer.drawImage(this.gameState.battle.minimapImages[4], 10, 248, Sprite.TRANS_NONE, 0);
            this.graphics.drawString("\u5f53\u524d\u4f4d\u7f6e", 30, 245, 0);
            this.renderer.drawImage(this.gameState.battle.minimapImages[5], 110, 243, Sprite.TRANS_NONE, 0);
            this.graphics.drawString("\u4f20\u9001\u9635", 140, 245, 0);
            this.renderer.drawImage(this.gameState.battle.minimapImages[6], 10, 263, Sprite.TRANS_NONE, 0);
            this.graphics.drawString("\u5b58\u50a8\u70b9", 38, 265, 0);
            this.graphics.setColor(6833719);
            this.graphics.fillRect(110, 270, 20, 10);
            this.graphics.setColor(16777215);
            this.graphics.drawString("\u4efb\u52a1\u76ee\u6807", 140, 267, 0);
            this.graphics.setColor(16359727);
            this.graphics.fillRect(70, 290, 20, 10);
            this.graphics.setColor(16777215);
            this.graphics.drawString("\u683c\u6597\u5730\u70b9", 100, 287, 0);
        } else if (modeIndex == 1) {
            this.graphics.setColor(16777215);
            this.graphics.drawString("\uff14 \uff16\u79fb\u52a8", 120, 245, 17);
            this.renderer.drawImage(this.gameState.battle.minimapImages[4], 10, 280, Sprite.TRANS_NONE, 0);
            this.graphics.drawString("\u5f53\u524d\u4f4d\u7f6e", 30, 277, 0);
            if (this.gameState.idleTimer % 2 == 0) {
                this.renderer.drawImage(this.gameState.battle.minimapImages[7], 110, 280, Sprite.TRANS_NONE, 0);
            }
            this.graphics.drawString("\u4efb\u52a1\u76ee\u6807\u5730\u70b9", 125, 277, 0);
        } else {
            this.graphics.setColor(16777215);
            this.graphics.drawString("\uff12 \uff14 \uff16 \uff18\u79fb\u52a8", 120, 245, 17);
            this.renderer.drawImage(this.gameState.battle.minimapImages[8], 10, 270, Sprite.TRANS_NONE, 0);
            this.graphics.drawString("\u65e0\u6cd5\u4f20\u9001", 30, 267, 0);
            this.renderer.drawImage(this.gameState.battle.minimapImages[9], 110, 270, Sprite.TRANS_NONE, 0);
            this.graphics.drawString("\u53ef\u4ee5\u4f20\u9001", 130, 267, 0);
            // Laying out at 600 px keeps the whole sentence on one row, so the ticker scrolls it
            // as a single line through a 200 px clip. It shares scrollOffset with the forge
            // ticker.
            layoutText("<1>\u5728\u5bc2\u9759\u57ce\u5821\u3001\u5e7d\u6697\u68ee\u6797\u3001\u66b4\u98ce\u96ea\u539f\u3001\u94c1\u94e0\u5821\u5792\u3001\u9738\u8005\u738b\u585a\u6311\u6218\u683c\u6597\u6a21\u5f0f\u53ef\u83b7\u5f97\u795e\u77f3\u3002", 600);
            this.graphics.setClip(20, 287, 200, 20);
            drawFormattedText(150 - this.scrollOffset, 287, 1, true);
            if (this.scrollOffset < 600) {
                this.scrollOffset += 5;
            } else {
                this.scrollOffset = -100;
            }
            this.graphics.setClip(0, 0, 240, 320);
        }
    }

    /**
     * The loop ends after the current frame, and run then destroys the MIDlet.
     */
    public final void requestExit() {
        this.exitRequested = true;
    }

    /**
     * Stops the music and ends the loop before making the platform request. An exception from the
     * request is swallowed, so the loop still ends.
     */
    public final void openPlatformUrl(String url) {
        try {
            this.gameState.musicPlayer.stop();
            this.exitRequested = true;
            this.midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }

    /**
     * On failure the stack trace is printed and exitImage keeps its previous value.
     */
    final void loadExitImage() {
        try {
            this.exitImage = Image.createImage("/logo/exit.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
