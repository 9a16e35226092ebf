/*
 * Runs a three-seat landlord card game on a MIDP canvas. run() loops at about 70 ms per frame: it
 * calls updateState() for logic, then repaints synchronously, and paint() draws whatever
 * screenState selects; a few screens also read keys inside paint. screenState picks the screen
 * (cover, loaders, menus, shop, help, high scores, exit prompts, the table), and on table screen
 * 3, gameState steps each round through shuffle, deal, bidding, item use, alternating turns, game
 * over and results. keyPressed marks logical slots in the static keyState array, and handlers
 * clear it after acting so that each press counts once. Hands live in the static seats array, AI
 * moves come from VectorInts, and scores, unlocked characters and items persist in three RMS
 * record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The single canvas for every screen, and the Runnable that its own game thread executes. The
 * constructor publishes itself through the public static instance field.
 */
public final class LandlordCanvas extends Canvas implements Runnable
{
    /* indexes into keyState */
    private static final int KEY_UP     = 0;
    private static final int KEY_DOWN   = 1;
    private static final int KEY_LEFT   = 2;
    private static final int KEY_RIGHT  = 3;
    private static final int KEY_FIRE   = 4;
    /**
     * Slot 6 is written by the '3' keypad key. During the player's turn it plays the marked cards
     * just like fire.
     */
    private static final int KEY_NUM3   = 6;
    /**
     * The soft keys take slots 15 and 16. keyPressed fills slots 5, 7, 8, 9, 17 and 18 directly
     * with raw numbers for the remaining keypad keys, so those slots have no named constant.
     */
    private static final int SOFT_LEFT  = 15;
    private static final int SOFT_RIGHT = 16;

    /* values stored in keyState */
    private static final int KEY_PRESSED  = 1;
    /**
     * keyPressed in this class only ever stores KEY_PRESSED. Comparisons against KEY_REPEATED
     * therefore match only values written to the package-visible keyState from outside this class.
     */
    private static final int KEY_REPEATED = 3;

    /**
     * Nine numbered images, loaded when the sound screen 98 is left with the left soft key. They
     * are released again when a key press leaves the cover screen 200.
     */
    private Image[] introImages;
    /**
     * Sub-stage of cover screen 200. The constructor sets it to 1, the stage that blinks the
     * prompt and waits for any key.
     */
    private static int splashStage;
    /**
     * Counts frames on the cover screen. paint increments it, and from the sixth frame on, the
     * prompt is drawn while splashTimer % 10 is 5 to 9: five frames on, five frames off.
     */
    private int splashTimer;
    /**
     * Opened with platformRequest from screens 150 and 154 when the left soft key is pressed. The
     * MIDlet is told to finish immediately afterwards, whether or not the request succeeded.
     */
    private String homeUrl = "http://portal.example/gamecms/go/jpgd";
    /**
     * Opened in the same way from screen 152, after which the application finishes.
     */
    private String moreUrl = "http://portal.example/gamecms/go/jpgd";
    /**
     * Shown on the about screen 107. It is split at '\n' into 220-pixel lines on every paint,
     * which also refreshes lineCount for the scroll limit.
     */
    private String aboutText = "示例工作室\u4e3a\u6597\u5730\u4e3b\uff08\u73cd\u85cf\u7248\uff09\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743\u4eba\uff0c示例工作室\u6388\u6743示例运营\u5728\u4e2d\u56fd\u5927\u9646\u4ece\u4e8b\u672c\u6e38\u620f\u7684\u5546\u4e1a\u8fd0\u8425\u3002示例运营\u540c\u65f6\u8d1f\u8d23\u5904\u7406\u672c\u6e38\u620f\u8fd0\u8425\u7684\u76f8\u5173\u5ba2\u6237\u670d\u52a1\u53ca\u6280\u672f\u652f\u6301\u3002\n\u8fd0\u8425\u5546\uff1a示例运营工作室\n\u7b80\u79f0\uff1a示例运营\n\u5ba2\u670d\u7535\u8bdd:00000000 \n\u5ba2\u670d\u90ae\u7bb1\uff1aservice@operator.example";
    /**
     * Vertical offset in pixels for the about and exit texts. It is 0 or negative and moves by one
     * small proportional font line per key press on screens 100 and 107.
     */
    private int scrollY = 0;
    /**
     * Loaded once in the constructor and drawn at the bottom-left corner of the table screen.
     */
    private Image shopImage;
    /**
     * Four frames of the bomb animation, loaded at step 5 of the stage 3 loader. paint shows each
     * frame for three frames.
     */
    private Image[] bonusImages;
    /**
     * Set when the player plays a hand of strength 5 or more, or when an AI seat beats a hand with
     * one. paint then runs the bomb animation through textX and clears the flag when it finishes.
     */
    private boolean showBonus;
    /**
     * Set when story scoring unlocks a character. The next key on the results phase (gameState 11)
     * then shows unlock screen 56 instead of dealing a new game at once.
     */
    private boolean levelUpPending;
    /**
     * Highest character index playable in the locked role list, from 0 to 5. It is read from the
     * first byte of record 1 of the "levelddz" store and rewritten there on each unlock.
     */
    private byte unlockedLevel;
    /**
     * Points per unlock. The next character opens once the total score exceeds levelStep *
     * (unlockedLevel + 1): above 10 at level 0, then above 20, then above 30.
     */
    private int levelStep = 10;
    /**
     * 1 after the first mode item, which leads to the open role list (screen 51). 2 after the
     * second item, which leads to the role list gated by unlockedLevel (screen 52). Only mode 2
     * unlocks characters through scoring.
     */
    private int modeSelect;
    /**
     * Character index (0 to 5) of seat 0, the human player. It selects the table background, the
     * player's portrait, and the dialog lines at playerRole * 9 + k.
     */
    private int playerRole;
    /**
     * Character index of seat 1, chosen at random to differ from playerRole and seat2Role.
     */
    private int seat1Role;
    /**
     * Character index of seat 2, chosen at random to differ from playerRole and seat1Role.
     */
    private int seat2Role;
    /**
     * Has two uses: the x position of the scrolling description on screens 50 to 52, and the frame
     * counter of the bomb animation on the table. Each user resets it before starting.
     */
    private int textX;
    /**
     * Portraits by character index. Stage 2 loads all six; stage 3 loads only the three roles at
     * the table, so the other slots stay null during play.
     */
    private Image[] headImages;
    /**
     * One description per character, indexed like playerRole and scrolled across screens 51 and
     * 52.
     */
    private String[] roleDescs = {
            "\u4e7e\u9686\uff1a\u6e05\u9ad8\u5b97\u5f18\u5386\uff0c\u59d3\u7231\u65b0\u89c9\u7f57\uff0c\u8bb3\u5f18\u5386\u3002\u81ea\u5c01\u5341\u5168\u6b66\u529f\uff0c\u897f\u5f81\u51c6\u5676\u5c14\uff0c\u5e73\u5b9a\u65b0\u7586\u56de\u90e8\uff0c\u5357\u4f10\u7684\u5927\u5c0f\u91d1\u5ddd\u2026\u2026\u6587\u91c7\u51fa\u4f17\uff0c\u8bd7\u8bcd\u6b4c\u8d4b\u7686\u7cbe\u3002",
            "\u548c\u73c5\uff1a\u6c11\u79f0\u4e8c\u7687\u5e1d\u7684\u535a\u5b66\u8d2a\u5b98\uff0c\u5bb6\u8d22\u4f55\u6b62\u5343\u4e07\u3002\u548c\u73c5\u8d22\u4ea7\u7684\u4e09\u5206\u4e4b\u4e00\uff0c\u4ef7\u503c\u4e8c\u4ebf\u4e8c\u5343\u4e09\u767e\u4e07\u4e24\u767d\u94f6\uff0c\u7389\u5668\u73e0\u5b9d\u3001\u897f\u6d0b\u5947\u5668\u65e0\u6cd5\u80dc\u6570\u3002\u8fd9\u624d\u662f\u771f\u7684\u5bcc\u53ef\u654c\u56fd\u554a\uff01",
            "\u5218\u5889\uff1a\u5b57\u5d07\u5982\uff0c\u53f7\u77f3\u5eb5,\u5bb6\u55bb\u6237\u6653\u7684'\u5218\u7f57\u9505\u513f'\uff0c\u4e3a\u5b98\u201c\u5fe0\u541b\u3001\u7231\u6c11\u3001\u6e05\u5ec9\u201d\uff0c\u6df1\u5f97\u767e\u59d3\u559c\u7231\uff0c\u6ca1\u8d2a\u8fc7\u56fd\u5bb6\u4e00\u5206\u94f6\u4e24\uff0c\u4e00\u4ef6\u5668\u7269\u3002",
            "\u7eaa\u6653\u5c9a\uff1a\u59d3\u7eaa\u540d\u6600\uff0c\u5b57\u6653\u5c9a\uff0c\u8c25\u6587\u8fbe\uff0c\u4e16\u79f0\u6587\u8fbe\u516c\uff0c\u6ee1\u8179\u7ecf\u7eb6\uff0c\u901a\u6653\u516d\u97ec\u4e09\u7565\uff0c\u8db3\u667a\u591a\u8c0b\u3002\u201c\u6d6e\u6c89\u5ba6\u6d77\u5982\u9e25\u9e1f\uff0c\u751f\u6b7b\u4e66\u4e1b\u4e0d\u8001\u6cc9\u201d",
            "\u6148\u79a7\uff1a\u53f6\u8d6b\u90a3\u62c9 \u674f\u8d1e\uff0c\u901a\u79f0\u6148\u79a7\u592a\u540e\uff0c\u8001\u4f5b\u7237\u3002\u6b66\u5219\u5929\u7b2c\u4e8c\uff0c\u53c8\u4e00\u7edf\u6cbb\u9636\u7ea7\u7684\u5973\u6743\u4e3b\u4e49\u8005\uff01\u5782\u5e18\u542c\u653f\uff0c\u5272\u5730\u8d54\u6b3e\u6700\u662f\u62ff\u624b\u3002",
            "\u9999\u5983\uff1a\u548c\u5353\u65cf\u662f\u4e16\u5c45\u53f6\u5c14\u7f8c\u7684\u516c\u4e3b\uff0c\u4f20\u8bf4\u5979\u201c\u7389\u5bb9\u672a\u8fd1\uff0c\u82b3\u9999\u88ad\u4eba\uff0c\u65e2\u4e0d\u662f\u82b1\u9999\u4e5f\u4e0d\u662f\u7c89\u9999\uff0c\u522b\u6709\u4e00\u79cd\u5947\u82b3\u5f02\u99a5\uff0c\u6c81\u4eba\u5fc3\u813e\u201d\uff0c\u6545\u88ab\u518c\u5c01\u4e3a\u9999\u5983\uff0c\u201d\u3002"};
    /**
     * Intro text for the scrolling screen 111, opened from title menu item 0. It is split at '\n'
     * into lines screenWidth - 5 pixels wide.
     */
    private String rulesText = "\u91d1\u78a7\u8f89\u714c\u7d2b\u7981\u57ce\n\u7ea2\u5899\u5bab\u91cc\u4e07\u91cd\u95e8\n\u592a\u548c\u6bbf\u4e0a\u6597\u5730\u4e3b\n\u795e\u6b66\u95e8\u5185\u8f93\u8d62\u5bb6\n\u91d1\u6c34\u6865\u524d\u6218\u4e8b\u51f6\n\u4e5d\u9f99\u58c1\u4e0a\u6218\u679c\u73b0\n\u524d\u5ead\u540e\u9662\u7687\u5bb6\u5730\n\u65f7\u4e16\u5947\u89c2\u4e94\u516d\u4eba\n\u503e\u5168\u56fd\u4e4b\u529b\u5f18\u6597\u5730\u4e3b\u4e4b\u5a01\n";
    /* nine lines per character: deal, bid 3/2/1, pass, ..., lose, win */
    private String[] dialogLines = {"\u4e1c\u5f81\u897f\u8ba8\uff0c\u5b89\u5929\u4e0b\uff0c\u5b9a\u4e2d\u539f\uff0c\u53d1\u724c\uff01",
            "\u6743\u5229\uff0c\u7f8e\u4eba\uff0c\u6c5f\u5c71\u96c6\u4e8e\u4e00\u6715\u8eab\uff013\u5206\uff01",
            "\u793c\u6559\u6301\u5bb6\uff0c\u5f8b\u6cd5\u6301\u56fd\u30022\u5206\uff01",
            "\u540d\u82b1\u867d\u6709\u4e3b\u6211\u6765\u677e\u677e\u571f\uff011\u5206\uff01",
            "\u7687\u5e1d\u5bb6\u4e5f\u6ca1\u6709\u4f59\u7cae\u4e86\uff01\u4e0b\u4e00\u4e2a\uff01",
            "\u7687\u5e1d\u51fa\u5de1\uff0c\u9ec4\u571f\u57ab\u9053\uff0c\u51c0\u6c34\u6cfc\u8857\u3002",
            "\u5929\u4e0b\u662f\u6715\u7684\u5929\u4e0b\uff0c\u8fd9\u724c\u4f60\u8be5\u7ba1\u5c31\u5f97\u7ba1",
            "\u6715\u5fc3\u60c5\u597d\uff0c\u5927\u8d66\u5929\u4e0b\uff0c\u6709\u7f6a\u6ca1\u7f6a\u90fd\u653e\u4e86\u5427",
            "\u6211\u672c\u5c06\u5fc3\u5411\u660e\u6708\uff0c\u5c11\u7ed9\u4e00\u70b9\u884c\u4e0d\u884c\uff01",
            "\u5149\u660e\u6b63\u5927\u53d7\u8d3f\uff0c\u5802\u5802\u6b63\u6b63\u8d2a\u6c61\u3002\u660e\u955c\u9ad8\u60ac\uff01",
            "\u6237\u90e8\u5e72\u4e8620\u5e74\uff0c\u56fd\u5e93\u90fd\u5165\u5c0f\u91d1\u5e93\uff013\u5206\uff01",
            "\u4e8b\u4e8b\u7559\u4e00\u7ebf\uff0c\u4ed6\u65e5\u597d\u60f3\u89c1\uff01\u6536\u94b1\u30022\u5206\uff01",
            "20\u4e07\u4e24\u4e00\u4e2a\u201c\u9053\u53f0\u201d\uff0c\u5c0f\u610f\u601d\uff011\u5206",
            "\u591c\u9053\u8d70\u591a\u4e86\uff0c\u9634\u6c9f\u5c82\u80fd\u7ffb\u8239...",
            "\u6709\u94b1\u80fd\u4f7f\u9b3c\u63a8\u78e8\uff0c\u6709\u6743\u80fd\u4f7f\u78e8\u63a8\u9b3c\u3002",
            "\u53d7\u8d3f\uff0c\u8d2a\u6c61\u90fd\u662f\u4e00\u8f88\u5b50\u90fd\u5b66\u4e0d\u5b8c\u7684\u5b66\u95ee\u3002",
            "\u4eba\u65e0\u6a2a\u8d22\u4e0d\u5bcc\uff0c\u9a6c\u65e0\u591c\u8349\u4e0d\u80a5\u554a\uff01",
            "\u672c\u5b98\u5c31\u662f\u56fd\u5bb6\u7684GDP\u8fd8\u5f97\u4e5815\uff0c\u5bcc\u53ef\u654c\u56fd",
            "\u8eab\u6b8b\u5fd7\u575a\uff0c\u9f50\u5bb6\u6cbb\u56fd\u5e73\u5929\u4e0b\uff01",
            "\u7f57\u9505\u5927\uff0c\u9ed1\u9505\u66f4\u5927\uff013\u5206\uff01",
            "\u7f57\u9505\u6709\u591a\u5927\u5c31\u8981\u591a\u5927\uff012\u5206\uff01",
            "\u4e0d\u62ff\u56fd\u5bb6\u4e00\u9488\u4e00\u7ebf\uff0c\u4eca\u5929\u5c31\u62ff1\u5206\uff01",
            "\u8fd9\u9505\u592a\u5927\u4e86\uff0c\u7237\u80cc\u4e0d\u8d77\u6765\uff0c\u8fc7\u4e86.",
            "\u8fd9\u4f60\u90fd\u7ba1\u4e0d\u4e0a\uff0c\u7834\u9523\u7834\u7897\u7834\u7f57\u9505",
            "\u884c\u4e0d\u884c\uff0c\u4e0d\u884c\u5c31\u95ea\u5f00\uff0c\u6211\u6709\u5c1a\u65b9\u5b9d\u5251\u3002",
            "\u4e00\u5f20\u5634\u5f04\u5f97\u4f60\u544a\u8001\u8fd8\u4e61\uff01",
            "\u4e00\u5f20\u5634\u5f04\u5f97\u4f60\u544a\u8001\u8fd8\u4e61\uff01..",
            "\u624b\u6301\u5927\u70df\u888b\uff0c\u6ee1\u809a\u5b66\u95ee\u8bf4\u3002",
            "\u6ee1\u8179\u7ecf\u7eb6\uff0c\u901a\u6653\u6717\u6717\u4e7e\u5764\uff013\u5206\uff01",
            "\u4e0d\u4f1a\u56db\u4e66\u4e94\u7ecf\uff01\u5c31\u4e0d\u6562\u53eb\u8fd92\u5206\uff01",
            "\u672a\u96e8\u7ef8\u7f2a\uff0c\u51b3\u6218\u5343\u91cc\uff011\u5206\uff01",
            "\u4eba\u7b97\u4e0d\u5982\u5929\u7b97...",
            "\u8a00\u8eab\u5bf8\u8c22\uff0c\u8c22\u5929\u8c22\u5730\u8c22\u541b\u738b\uff0c\u62ff\u6765",
            "\u6d6e\u6c89\u5ba6\u6d77\u5982\u9e25\u9e1f\uff0c\u751f\u6b7b\u4e66\u4e1b\u4e0d\u8001\u6cc9",
            "\u5929\u4e0b\u4e8b\uff0c\u4e00\u7406\u901a\u767e\u7406\u660e\u3002\u6211\u4e3b\u6c89\u6d6e!",
            "\u80dc\u8d25\u4e43\u5175\u5bb6\u5e38\u4e8b\uff0c\u5175\u8005\u8be1\u9053\u4e5f...",
            " \u91cf\u4e2d\u534e\u4e4b\u7269\u529b\uff0c\u7ed3\u4e0e\u56fd\u4e4b\u6b22\u5fc3\u3002",
            "\u518d\u4fee\u4e00\u5ea7\u5706\u660e\u56ed\u7684\u4e8b\u30023\u5206\uff01",
            "\u56fd\u5e93\u5c31\u662f\u6211\u7684\u5c0f\u91d1\u5e93\uff012\u5206\uff01",
            "\u7766\u90bb\u53cb\u597d\uff0c\u79df\u501f\u5272\u5730\uff011\u5206\uff01",
            "\u5b81\u8d60\u53cb\u90a6,\u4e0d\u4e88\u5bb6\u5974",
            "\u4eca\u65e5\u4ee4\u543e\u4e0d\u6b22\u8005\uff0c\u543e\u5c06\u4ee4\u5f7c\u7ec8\u751f\u4e0d\u6b22",
            "\u6709\u6211\u4f5b\u7237\u5750\u9547\u5462\uff1f\u4e0d\u7528\u614c...",
            "\u6211\u4e43\u5b5d\u94a6\u6148\u79a7\u7687\u540e",
            "\u6709\u6211\u4f5b\u7237\u5750\u9547\u5462\uff1f\u4e0d\u7528\u614c....",
            "\u771f\u4e3b\uff01\u8d50\u798f\u4e8e\u6211\uff0c\u6211\u5b9a\u80fd\u6210\u5c31\u4f1f\u4e1a",
            "\u503e\u56fd\u503e\u57ce\uff0c\u7f8e\u4eba\u4e00\u7b11\u5c31\u503c\uff013\u5206\uff01",
            "\u95ed\u6708\u7f9e\u82b1\uff0c\u5929\u4e0a\u5730\u4e0b\u5c31\u6765\uff012\u5206\uff01",
            "\u7f8e\u4e3d\u4e0d\u662f\u6211\u7684\u9519\uff011\u5206\uff01",
            "\u6211\u7684\u9999\u6c14\u4e5f\u96be\u654c\u4f60\u7684\u201c\u81ed\u8c46\u8150\u201d\u6211\u8fc7...",
            "\u4e3a\u548c\u8c10\u7edf\u4e00\uff0c\u4e3a\u6c11\u65cf\u56e2\u7ed3\uff0c\u6211\u4e00\u5b9a\u8981\u8d62",
            "\u5e38\u5728\u82b1\u4e2d\u8d70\uff0c\u54ea\u80fd\u4e0d\u77e5\u9999\u3002\u4e00\u9999\u5230\u5e95...",
            "\u6211\u6709\u864e\u5b9d\u6765\u76f8\u52a9\uff01\u5927\u6e05\u5e1d\u738b\u6321\u4e0d\u4f4f",
            "\u5728\u8fd9\u91cc\u6211\u8981\u611f\u8c22\u6211\u7684\u7236\u6bcd\uff0c\u611f\u8c22...."};
    /**
     * Scrolled on mode screen 50 while the first item is selected.
     */
    private String freeModeDesc = "\u81ea\u7531\u6a21\u5f0f\uff1a\u53ef\u4ee5\u4efb\u610f\u9009\u62e9\u89d2\u8272\uff0c\u4e0e\u6e05\u671d\u540d\u4eba\u91cd\u81e3\u6597\u5730\u4e3b\u3002";
    /**
     * Scrolled on mode screen 50 while the second item is selected.
     */
    private String storyModeDesc = "\u5267\u60c5\u6a21\u5f0f\uff1a\u4ee5\u4e7e\u9686\u4e3a\u4e3b\u89d2\uff0c\u6597\u8d2a\u5b98\uff0c\u8d25\u624d\u5b50\uff0c\u8d62\u4f73\u4eba\uff0c\u8d62\u5f97\u5929\u4e0b\u5b89\u5eb7\uff0c\u56fd\u6cf0\u6c11\u5b89\u3002";
    /**
     * Corner piece for drawPanel, loaded at step 4 of the stage 3 loader. drawPanel places it,
     * mirrored or rotated, at all four corners of every framed panel.
     */
    private Image panelImage;

    /* letters offered for high score name entry */
    private char[] rankLetters =
        { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
          'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
    /**
     * The five best session totals, highest first. They are stored in the "ddza" record together
     * with topNames and updated by insertion on screen 153.
     */
    private int[] topScores = { 0, 0, 0, 0, 0 };
    /**
     * Letter under edit during name entry, from 0 to 25 into rankLetters. Left from 0 wraps to 25,
     * and right from 25 wraps to 0.
     */
    private int letterIndex;
    /**
     * True while the player types three letters for the row just inserted. Screen 101 refuses to
     * leave with the right soft key during entry.
     */
    private boolean nameEntry;
    /**
     * Row 0 to 4 of topScores whose name is being entered, set by the insertion on screen 153.
     */
    private int entryRow;
    /**
     * Counts high-score frames. The letter under edit is drawn only when the count is divisible by
     * 4, which makes it blink.
     */
    private int blinkCounter;
    /* has first letter been entered */
    private boolean firstLetterDone;
    /* has second letter been entered */
    private boolean secondLetterDone;
    /* has third letter been entered */
    private boolean thirdLetterDone;
    /* letters entered per name: [letter][row] */
    private int[][] topNames = new int[3][5];
    /**
     * Opened and closed around each read and each write, so it is never left open between calls.
     */
    private RecordStore scoreStore;
    /**
     * Id of the score record in "ddza". On load it is getNextRecordID minus one; for a new store
     * it is the id that addRecord returns.
     */
    private static int recordId = 0;
    /**
     * Three logo frames shown by screen 1, splashFrames frames each, then set back to null.
     */
    private Image[] logoImages = null;
    /**
     * Title picture behind the title menu (screen 2) and the cover screen 200. Screens that leave
     * the menu drop it, and the returning code reloads it when it is null.
     */
    private Image coverImage = null;
    /**
     * Icons of whichever menu is current. The array is rebuilt with 7 entries for the title menu,
     * 4 for the in-game menu, 2 for the mode menu and 5 when leaving the shop, and menu indexes
     * wrap by its length.
     */
    private Image[] menuIcons = null;
    /**
     * Strip of three frames stacked vertically. Menus clip to one third of its height and change
     * frame every three game frames.
     */
    private Image swordImage = null;
    /**
     * Strip of three frames side by side, animated by clipping to one third of its width.
     */
    private Image cursorImage = null;
    private Image menuBack;
    /**
     * Bar drawn below seat 0's figure during bidding.
     */
    private Image bidBarImage = null;
    /**
     * Sheet of highlighted bid buttons. drawBidBar clips one quarter of its width per cursor
     * position.
     */
    private Image bidButtonsImage = null;
    /**
     * Full figures by character index. Only the three roles at the table are loaded, and seat 0's
     * figure size sets tableX and tableY.
     */
    private Image[] playerImages = null;
    public static Image markerImage = null;
    private Image toolbarImage = null;
    static Image dizhuImage = null;
    /**
     * Card face sheet. Each card is 25 px wide and 32 px high, at column rank - 3 and row suit, as
     * paint's landlord-card reveal shows.
     */
    public static Image cardImage = null;
    /**
     * Face-down card back, stacked by drawDeckStack while dealing.
     */
    public static Image smallCardImage = null;
    /**
     * Left edge of seat 0's figure, centred with 10 px of extra width. The bid bar is placed
     * relative to it.
     */
    private static int tableX;
    /**
     * Top edge of seat 0's figure, centred with 90 px of extra height below it for the bid bar.
     */
    private static int tableY;
    /**
     * Frames spent on the logo screen. Each of the three logos gets splashFrames frames.
     */
    private static int logoTimer = 0;
    /**
     * 19 logical key slots indexed by the KEY_ constants and keyPressed's raw numbers (up to 18);
     * 0 means not pressed. keyPressed writes the slots, updateState and paint read them, and
     * clearKeys zeroes them.
     */
    static byte[] keyState = new byte[19];
    private static byte[] keyStatePrev = new byte[19];
    /**
     * Selection on the title menu, the mode menu and the role lists. Each screen wraps it at both
     * ends.
     */
    private int menuIndex = 0;
    /**
     * One card of the deal is revealed every dealInterval frames. With 2 and the 70 ms frame, 17
     * cards take 34 frames.
     */
    private int dealInterval = 2;
    /**
     * Frames since dealing began. dealTick / dealInterval is the number of the player's cards
     * already revealed.
     */
    private int dealTick = 0;
    /**
     * Frames spent in the AI wait (gameState 0) before advanceTurn runs.
     */
    private int turnTimer = 0;
    /**
     * advanceTurn runs once turnTimer exceeds 3, i.e. on the fourth frame of the wait, about 280
     * ms.
     */
    private int turnLimit = 3;
    /**
     * Frames a seat's play or pass has been on show (gameStates 3, 4, 6 and 10).
     */
    private int phaseTimer = 0;
    /**
     * After phaseTimer passes 13 (the 14th frame, about one second), play moves on to the next
     * seat.
     */
    private int phaseLimit = 13;
    /**
     * Length in frames of the opening line and the landlord reveal. gameStates 9 and 12 end once
     * animTimer exceeds 32.
     */
    private int animLimit = 32;
    /**
     * Animation frame counter shared by the message phases. Each phase resets it to 0 when it ends
     * or wraps.
     */
    private int animTimer = 0;
    /**
     * Seat whose turn it is (0 to 2), or -1 until bidding names a landlord. It is static and reset
     * by resetGame.
     */
    private static int activeSeat = -1;
    /**
     * Seat that made the last accepted play. When it equals activeSeat, that seat leads a new
     * round with no hand to beat.
     */
    int lastSeat = -1;
    /**
     * Position on the bid bar: 0 to 3 give a bid of 3 - cursorIndex, with the last meaning no bid.
     * A value of 4 selects the item branch of bid handling.
     */
    private int cursorIndex = 0;
    /**
     * Set by the constructor to the canvas just built.
     */
    public static LandlordCanvas instance;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The three hands. Seat 0 is the human player, and seats 1 and 2 move through VectorInts in
     * advanceTurn.
     */
    public static CardHand[] seats;
    /**
     * gameState to resume when the in-game menu (screen 7) closes.
     */
    private int returnState = 0;
    /* seat index of winner (-1 until game completed) */
    private int winnerSeat = -1;
    /* 0 or 1, selects the closing line on the result screen */
    private int resultMode = 0;
    /* seat index of the landlord */
    public int dealer = -1;
    /* the three extra cards given to the landlord */
    public static int[] pendingCards = new int[3];
    /* pattern of the last played hand */
    private PatternSpec lastHand = new PatternSpec(0, 0, 0);
    /**
     * Winning bid, from 1 to 3. It forms the base of every round score together with multiplier.
     */
    private int bidLevel = 0;
    /* doubles on every bomb */
    private int multiplier = 1;
    /**
     * Background music player. Pause and hideNotify pause it, and closing the pause screen plays
     * it again.
     */
    private MidiPlayer bgm;
    /**
     * Ten-entry table of scores, names and item counts, loaded from and saved to the "dizhu3"
     * store.
     */
    private SaveData saveData;
    private Image[] pageImages = null;
    private Image[] itemImages = null;
    private Image spareImage = null;
    public static Image giveupImage = null;
    private Image[] unusedImages = null;
    private Image backgroundImage = null;
    /**
     * Copy of saveData's ten scores, drawn on screen 100.
     */
    private int[] highScores = new int[10];
    /**
     * Item stock. Slots 0 to 2 hold uses left of the one-round items, slots 3 to 5 hold games left
     * on the timed items, and slot 6 holds the bought theme 1 to 3 (0 for none).
     */
    private int[] itemCounts = new int[10];
    /**
     * Copy of saveData's ten names, drawn next to highScores on screen 100.
     */
    private String[] highScoreNames = new String[10];
    /**
     * Cursor row on the shop screen, 0 to 8. It moves together with shopIndex.
     */
    private byte shopCursor = 0;
    /**
     * Purchase attempts on timed items 3 to 5. An item counts as in use while its count is
     * positive and this counter exceeds 1. The game-over phase resets the counter once the count
     * has reached 0.
     */
    private byte[] itemUsed = new byte[6];
    /**
     * Selected shop row, 0 to 8, indexing shopNames, shopDescs and the price table.
     */
    private byte shopIndex = 0;
    /**
     * y of the first shop row in pixels.
     */
    private byte shopItemY = 80;
    /**
     * Vertical spacing of shop rows, also used for the item panel cursor.
     */
    private byte shopItemGap = 20;
    /**
     * Name shown in the purchase dialog. It keeps the previous pick's name when the chosen row's
     * availability check fails.
     */
    private static String shopItemName = null;
    /**
     * Price of the last picked item. It is compared with score before the dialog opens and
     * subtracted when the purchase is confirmed.
     */
    private byte shopPrice = 0;
    /**
     * Nine shop rows matching shopIndex 0 to 8: three one-round items, three timed items and three
     * themes.
     */
    private static String[] shopNames = {"\u83e9\u63d0\u7985\u6756", "\u9ec4\u9f99\u94dc\u94c3", "\u771f\u9b3c\u738b\u65a7",
            "\u51e4\u7fbd\u94dc\u94fe", "\u5927\u7834\u5929\u67aa", "\u5954\u96f7\u65cb\u98ce\u65a9", "\u4e3b\u9898",
            "\u4e3b\u9898", "\u4e3b\u9898"};
    /**
     * Descriptions for the nine shop rows, wrapped to 200 px above the list.
     */
    private static String[] shopDescs = {"1\u5c40\u5f97\u5206\u4e3a10\u500d.\u4ef7\u683c10\u5206",
            "50%1\u5c40\u5f97\u5206\u4e3a50\u500d.\u4ef7\u683c15\u5206",
            "30%1\u5c40\u5f97\u5206\u4e3a100\u500d.\u4ef7\u683c20\u5206",
            "10\u5c40\u5f97\u5206\u4e3a3\u500d,\u548c\u5927\u7834\u5929\u621f\u65e0\u53e0\u52a0\u6548\u679c.\u4ef7\u683c25\u5206",
            "20\u5c40\u5f97\u5206\u4e3a2\u500d,\u548c\u9ec4\u9f99\u94a9\u9570\u5200\u65e0\u53e0\u52a0\u6548\u679c.\u4ef7\u683c30\u5206",
            "\u9ec4\u9f99\u94a9\u9570\u5200\u6216\u5927\u7834\u5929\u621f\u7684\u6548\u679c\u7ffb\u500d\u3002\u4ef7\u683c35\u5206",
            "\u4ed9\u59731\u4e3b\u9898\u3002\u4ef7\u683c20\u5206",
            "\u4ed9\u59732\u4e3b\u9898\u3002\u4ef7\u683c20\u5206",
            "\u4ed9\u59733\u4e3b\u9898\u3002\u4ef7\u683c20\u5206"};
    /**
     * Row of the in-game menu, 0 to 3, wrapping at both ends.
     */
    private int mainMenuIndex = 0;
    private byte itemPick = 0;
    /**
     * Row of the item panel, 0 to 2, wrapping at both ends.
     */
    private int itemIndex = 0;
    /**
     * Item applied to this round's score by settleScores, or -1 for none. resetGame clears it, so
     * a used item lasts one round, and using a second item replaces the first.
     */
    private byte selectedItem = -1;
    /**
     * The three one-round items, listed on the item panel during bidding.
     */
    private static String[] itemNames = {"\u83e9\u63d0\u7985\u6756", "\u9ec4\u9f99\u94dc\u94c3", "\u771f\u9b3c\u738b\u65a7"};
    private static String[] itemDescs = {"\u83e9\u63d0\u7985\u6756\uff1a1\u5c40\u5f97\u5206\u4e3a10\u500d.\u63d0\u793a: \u91cd\u590d\u4f7f\u7528,\u5f53\u524d\u5361\u7247\u6548\u679c\u4f1a\u8986\u76d6\u524d\u5f20\u5361\u7247\u6548\u679c.",
            "\u9ec4\u9f99\u94dc\u94c3\uff1a50%1\u5c40\u5f97\u5206\u4e3a50\u500d.  \u63d0\u793a:\u91cd\u590d\u4f7f\u7528,\u5f53\u524d\u5361\u7247\u6548\u679c\u4f1a\u8986\u76d6\u524d\u5f20\u5361\u7247\u6548\u679c.",
            "\u771f\u9b3c\u738b\u65a7\uff1a30%1\u5c40\u5f97\u5206\u4e3a100\u500d. \u63d0\u793a:\u91cd\u590d\u4f7f\u7528,\u5f53\u524d\u5361\u7247\u6548\u679c\u4f1a\u8986\u76d6\u524d\u5f20\u5361\u7247\u6548\u679c."};
    /**
     * Source of the chances for items 1 and 2 in settleScores.
     */
    private Random rng = new Random();
    public static VolumeControl volume;
    /**
     * Volume from 0 to 100 in steps of 10. The sound screens draw one bar per 10 and pass it to
     * setVolume after each change.
     */
    public static int volumeLevel = 0;
    /**
     * Counts logic frames. It drives every three-frame animation through (frameCounter % 9) / 3.
     */
    private int frameCounter;
    private boolean inputConsumed = false;
    /**
     * When set, counts as a fire press during the player's turn and is cleared there.
     */
    boolean passRequested = false;
    /**
     * Screen to return to from help (104), sound (10) and the shop's exit: 2 when opened from the
     * title menu, 7 from the in-game menu.
     */
    private int returnScreen;
    /* text split into fitting lines */
    private String[] helpLines;
    /**
     * y of the first help or intro line. It starts at 26, the top of the help clip, and moves 16
     * px per key on screen 104 and 2 px per frame on screen 111.
     */
    private int helpScrollY = 26;
    /**
     * Row spacing for dialog, shop and item texts. It is computed at construction, after the
     * static mediumFont has been set.
     */
    private int lineHeight = mediumFont.getHeight() + 1;
    /**
     * Number of lines produced by the last splitLines call. Screens 100 and 107 use it to limit
     * downward scrolling.
     */
    private static int lineCount;
    /**
     * Frames per logo. The three logos take 60 frames, about 4.2 s at 70 ms a frame.
     */
    private int splashFrames = 20;
    private int transitionIndex = 0;
    /**
     * Step 0 to 14 of the column wipe. drawWipe advances it once per call and resets it when the
     * wipe ends.
     */
    private int wipeStep = 0;
    /**
     * Column loop counter of drawWipe, kept as a field. After the loop it holds 14.
     */
    private int wipeColumn;
    /* credits animation (0 = appearing, 1 = visible, 2 = disappearing) */
    private int creditsState;
    /**
     * Background of the sound, high score, help and about screens, loaded on first paint.
     */
    private Image soundOffIcon = null;
    /**
     * Volume panel drawn centred on the sound screens. Its size positions the volume bars.
     */
    private Image soundOffIcon2 = null;
    /**
     * Soft-key strip at the bottom of the sound, high score, help and about screens.
     */
    private Image soundOffIcon3 = null;
    /**
     * Makes screen 98 create and start a new music player on its first frame only.
     */
    private boolean soundMenuLoaded = false;
    /**
     * Picture for the portal and exit prompts, loaded on first paint. Leaving screens 150 and 151
     * releases it.
     */
    private Image exitImage;
    /**
     * Set to 30 when a seat's message phase begins and decremented by each drawMessageBox call.
     */
    private int tipTimer;
    private int mappedKey;
    /**
     * Running total of the player's round scores for the session, and also the shop's currency.
     * Screen 153 files it into the top five and resets it to 0.
     */
    private int score;
    /**
     * 0 until the results phase has added this round's score, so that the score is added once even
     * though paint runs every frame.
     */
    private int scoreDone;
    private long frameStart;
    private long frameElapsed;
    /**
     * Target frame length. run sleeps only the remainder, so slow frames are not caught up.
     */
    private long frameDelay = 70L;
    /**
     * Loop flag for run: nonzero keeps the loop going, and the exit screens set it to 0.
     */
    private int running = 0;
    private static Thread gameThread = null;
    /**
     * Top-level screen number shared by updateState and paint. The constructor sets it to 200, the
     * cover screen.
     */
    private int screenState = 0;
    /**
     * Phase of the round on table screen 3: 8 shuffle, 9 opening line, 2 deal, 16 bid, 17 items,
     * 12 landlord reveal, 0 AI wait, 1 player turn, 3, 4 and 10 seat messages, 13 game over, 11
     * results.
     */
    public int gameState = 2;
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Requests the same small system font as smallFont, so text drawn with either font has the
     * same metrics.
     */
    private static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Loading bar width in pixels. The bar is centred horizontally at y barY.
     */
    private int barWidth = 145;
    private int barHeight = 7;
    private int barY = 150;
    /**
     * Step of the stepwise loaders (stages 0 and 3) and fill level of the loading bar: 20 is full
     * and 21 finishes the load.
     */
    private int loadingStep = 1;
    /**
     * Screen restored when pause screen 54 closes.
     */
    private int savedScreen;

    static
    {
        // Requests the large system font once at class load and keeps no reference to it.
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    public LandlordCanvas()
    {
        String[] seatLabels = {"\u73a9 \u5bb6", "\u4e0b \u5bb6", "\u4e0a\u5bb6"};
        String[] rankLabels = {"NO.1", "NO.2", "NO.3"};
        String[] publisherLines = {"\u53d1\u884c\u5546\uff1a", "示例发行", "工作室",
                "\u5ba2\u670d\u7535\u8bdd\uff1a", "000-00000000",
                "\u5ba2\u670d\u90ae\u7bb1\uff1a", "service@publisher.example", "", "", "", ""};
        // The seats are created before instance is assigned, so each CardHand receives the canvas
        // through its constructor.
        seats = new CardHand[3];
        for (int i = 0; i < 3; i++)
        {
            seats[i] = new CardHand(this, i);
        }
        instance = this;
        setFullScreenMode(true);

        try
        {
            // Opened without creating it: a missing store throws RecordStoreException and the
            // level falls back to 0. Only the first byte of record 1 is read.
            RecordStore rs = RecordStore.openRecordStore("levelddz", false);
            unlockedLevel = rs.getRecord(1)[0];
            rs.closeRecordStore();
        }
        catch (RecordStoreException e1)
        {
            unlockedLevel = 0;
        }

        // Loads the five top scores and their three-letter names from "ddza" before any screen
        // draws them.
        loadScoreStore();

        shopImage = loadImage("/shangdian.png");

        saveData = new SaveData();
        // Must follow the creation of saveData, because loadHighScores fills saveData's arrays and
        // copies them out.
        loadHighScores();

        // Fixed 240x320 layout. Many draw calls elsewhere also use these numbers directly instead
        // of the fields.
        screenWidth = 240;
        screenHeight = 320;
        running = 1;
        coverImage = loadImage("/cover.png");
        menuIcons = new Image[7];
        // Title icons: slot 0 loads tx0, slot 1 loads tx11, and slots 2 to 6 load tx1 to tx5, one
        // behind the slot (slot 4 loads "/tx3.png"). restoreHome and loadStageImages repeat the
        // same mapping.
        for (int i = 0; i < menuIcons.length; i++)
        {
            if (menuIcons[i] == null)
            {
                if (i == 0)
                {
                    menuIcons[i] = loadImage("/tx" + i + ".png");
                }
                else if (i == 1)
                {
                    menuIcons[i] = loadImage("/tx11.png");
                }
                else
                {
                    menuIcons[i] = loadImage("/tx" + (i - 1) + ".png");
                }
            }
        }
        swordImage = loadImage("/sword.png");
        menuBack = loadImage("/menuback.png");
        cursorImage = loadImage("/cursor.png");
        loadImage("/option.png");

        // Starts on cover screen 200 at splash stage 1. A key press there moves to screen 0, the
        // stepwise loader.
        screenState = 200;
        splashStage = 1;

        // Music starts at construction. Screen 98 later creates another player and sets the volume
        // to 0.
        bgm = new MidiPlayer("/1.mid");
        bgm.play();
    }

    /**
     * Reads record i + 1 of "dizhu3" into slot i as an int score, a UTF name and an int count,
     * then copies all ten slots into highScores, highScoreNames and itemCounts. The store is
     * opened with create set to true, so on a first run nothing is read and the arrays keep
     * SaveData's initial values.
     */
    private void loadHighScores()
    {
        try
        {
            saveData.store = RecordStore.openRecordStore("dizhu3", true);
            int numRecords = saveData.store.getNumRecords();
            // Assumes record ids run contiguously from 1, which holds because screen 153 deletes
            // the store and adds the records again in order.
            for (int i = 0; i < numRecords; i++)
            {
                byte[] record = saveData.store.getRecord(i + 1);
                ByteArrayInputStream bais = new ByteArrayInputStream(record);
                DataInputStream dis = new DataInputStream(bais);
                saveData.scores[i] = dis.readInt();
                saveData.names[i] = dis.readUTF();
                saveData.counts[i] = dis.readInt();
                bais.close();
                dis.close();
            }
            saveData.store.closeRecordStore();
            saveData.store = null;
            // Close failures and read errors land in the catch below. The copy after the try runs
            // in either case, with whatever was read.
            System.gc();
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
            System.out.println("uplist");
            try
            {
                saveData.store.closeRecordStore();
            }
            catch (Exception e2)
            {
            }
        }
        // Copies ten entries, so saveData's arrays must hold at least ten.
        for (int i = 0; i < highScores.length; i++)
        {
            highScores[i] = saveData.scores[i];
            highScoreNames[i] = saveData.names[i];
            itemCounts[i] = saveData.counts[i];
        }
    }

    /**
     * Runs one AI move for activeSeat and then picks the next gameState. For seat 0 no move is
     * made; only the routing at the end runs, which hands control to the player's input phase.
     */
    private void advanceTurn()
    {
        // Results already showing: no further moves or routing.
        if (gameState == 11)
            return;
        if (activeSeat != 0)
        {
            if (lastSeat == activeSeat)
            {
                // the seat leads a new round with its own best play
                PatternSpec best = VectorInts.bestPlay(seats[activeSeat]);
                // The chosen pattern is applied to the seat's hand, and the emptiness test below
                // decides whether the seat has gone out.
                VectorInts.applyPattern(best, seats[activeSeat]);
                System.out.println("think 2");
                // Strength 5 or more counts as a bomb and doubles the round multiplier: 1, 2, 4,
                // and so on.
                if (best.strength >= 5)
                {
                    multiplier = multiplier << 1;
                }
                lastHand = best;
                lastSeat = activeSeat;
                // An emptied hand ends the game. winnerSeat guards against settling twice.
                if (seats[activeSeat].ranks.size() == 0)
                {
                    System.out.println("over");
                    if (winnerSeat == -1)
                    {
                        winnerSeat = activeSeat;
                        settleScores();
                        gameState = 13;
                    }
                }
            }
            else
            {
                // try to beat the last played hand, otherwise pass
                PatternAnalyzer found = VectorInts.findMove(lastHand, seats[activeSeat], lastSeat);
                // findMove yields null when the seat does not beat lastHand, which counts as a
                // pass.
                if (found != null)
                {
                    VectorInts.applyPattern(found.descriptor, seats[activeSeat]);
                    // A bomb that beats the last hand doubles the multiplier and starts the bomb
                    // animation.
                    if (found.descriptor.strength >= 5)
                    {
                        multiplier = multiplier << 1;
                        showBonus = true;
                    }
                    lastHand = found.descriptor;
                    lastSeat = activeSeat;
                    if (seats[activeSeat].ranks.size() == 0 && winnerSeat == -1)
                    {
                        winnerSeat = activeSeat;
                        settleScores();
                        gameState = 13;
                    }
                }
                else
                {
                    // A pass clears the seat's shown pile. paint treats an empty pile as a pass
                    // and shows the seat's pass line instead.
                    seats[activeSeat].stackSuits.removeAllElements();
                    seats[activeSeat].stack.removeAllElements();
                }
            }
        }

        // Routes to the message phase of the seat that just moved (seat 1 to 3, seat 2 to 4). Each
        // shows for phaseLimit frames before activeSeat advances. Seat 0 enters input phase 1.
        if (gameState != 13)
        {
            // Guards against a seat number past 2 by wrapping to seat 0.
            if (activeSeat > 2)
            {
                activeSeat = 0;
            }
            if (activeSeat == 1)
            {
                gameState = 3;
                tipTimer = 30;
                return;
            }
            if (activeSeat == 2)
            {
                gameState = 4;
                tipTimer = 30;
                return;
            }
            if (activeSeat == 0)
            {
                gameState = 1;
            }
        }
    }

    /**
     * Reads five ints of topScores and then fifteen ints of topNames, letter by letter for rows 0
     * to 4, from the last record of "ddza". On a first run it adds a 4-byte placeholder record
     * instead.
     */
    private void loadScoreStore()
    {
        // Placeholder for a new store. It is shorter than the 80 bytes (20 ints) that
        // saveScoreStore later writes over it.
        byte[] data = new byte[4];
        for (int i = 0; i < 4; i++)
        {
            data[i] = 0;
        }

        try
        {
            scoreStore = RecordStore.openRecordStore("ddza", true);
            // getNextRecordID minus one is the id of the most recently added record, as long as no
            // record was added or deleted after it.
            recordId = scoreStore.getNextRecordID();
            if (recordId > 0)
            {
                recordId--;
            }

            // An empty store gets the placeholder, and the id returned by addRecord replaces the
            // guess above.
            if (scoreStore.getNumRecords() == 0)
            {
                recordId = scoreStore.addRecord(data, 0, data.length);
            }
            else
            {
                // An existing record must hold 20 ints. With only the 4-byte placeholder,
                // topScores[0] reads 0, the next readInt throws, and the catch closes the store,
                // leaving the remaining entries at 0.
                byte[] storedData = scoreStore.getRecord(recordId);
                ByteArrayInputStream bais = new ByteArrayInputStream(storedData);
                DataInputStream dis = new DataInputStream(bais);

                for (int i = 0; i < 5; i++)
                {
                    topScores[i] = dis.readInt();
                }

                for (int i = 0; i < 3; i++)
                {
                    for (int j = 0; j < 5; j++)
                    {
                        topNames[i][j] = dis.readInt();
                    }
                }
                dis.close();
                bais.close();
            }
            scoreStore.closeRecordStore();
        }
        catch (Exception e)
        {
            // Closes the store after a failed read. A failure while closing is ignored.
            try
            {
                scoreStore.closeRecordStore();
            }
            catch (Exception e2)
            {
            }
        }
    }

    /**
     * Writes the five top scores and three-letter names over the record loadScoreStore reads, in
     * the same order.
     */
    private void saveScoreStore()
    {
        // The order written must match loadScoreStore: five scores, then topNames[letter][row]
        // with the letter index outermost.
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < 5; i++)
            {
                dos.writeInt(topScores[i]);
            }
            for (int i = 0; i < 3; i++)
            {
                for (int j = 0; j < 5; j++)
                {
                    dos.writeInt(topNames[i][j]);
                }
            }
            byte[] bs = baos.toByteArray();
            scoreStore = RecordStore.openRecordStore("ddza", true);
            // setRecord replaces the record with id recordId, so the store keeps a single score
            // record.
            scoreStore.setRecord(recordId, bs, 0, bs.length);
            scoreStore.closeRecordStore();
        }
        catch (Exception e)
        {
            try
            {
                scoreStore.closeRecordStore();
            }
            catch (Exception e2)
            {
            }
        }
    }

    /**
     * The game loop. Each pass handles the soft keys of the exit screens, runs one logic step,
     * paints synchronously, and sleeps to fill the 70 ms frame. When the loop stops,
     * SK_MIDlet.shutdown is called.
     */
    public final void run()
    {
        while (running != 0)
        {
            // Screen 152: the right soft key destroys and ends the MIDlet; the left opens moreUrl
            // and then ends it.
            if (screenState == 152)
            {
                if (keyState[SOFT_RIGHT] > 0)
                {
                    SK_MIDlet.midlet.destroyApp(true);
                    SK_MIDlet.midlet.notifyDestroyed();
                    running = 0;
                }
                if (keyState[SOFT_LEFT] > 0)
                {
                    try
                    {
                        SK_MIDlet.midlet.platformRequest(moreUrl);
                    }
                    catch (Exception e)
                    {
                    }
                    SK_MIDlet.midlet.notifyDestroyed();
                    running = 0;
                }
            }
            // Exit confirm screen 151: the right soft key goes back to the title menu, and the
            // left moves on to screen 152.
            if (screenState == 151)
            {
                if (keyState[SOFT_RIGHT] > 0)
                {
                    exitImage = null;
                    screenState = 2;
                    inputConsumed = false;
                    clearKeys();
                }
                if (keyState[SOFT_LEFT] > 0)
                {
                    screenState = 152;
                    scrollY = 0;
                }
                // Keys are cleared on every pass while screen 151 is showing, so a press there is
                // seen at most once.
                clearKeys();
            }
            // Portal prompt from title item 1: the right soft key returns to the title menu, and
            // the left opens homeUrl and ends the MIDlet.
            if (screenState == 150)
            {
                if (keyState[SOFT_RIGHT] > 0)
                {
                    exitImage = null;
                    if (coverImage == null)
                    {
                        coverImage = loadImage("/cover.png");
                    }
                    screenState = 2;
                    inputConsumed = false;
                    clearKeys();
                }
                if (keyState[SOFT_LEFT] > 0)
                {
                    try
                    {
                        SK_MIDlet.midlet.platformRequest(homeUrl);
                    }
                    catch (Exception e)
                    {
                    }
                    SK_MIDlet.midlet.notifyDestroyed();
                    running = 0;
                }
            }
            // Screen 154 behaves like 152, but the left soft key opens homeUrl.
            if (screenState == 154)
            {
                if (keyState[SOFT_RIGHT] > 0)
                {
                    SK_MIDlet.midlet.destroyApp(true);
                    SK_MIDlet.midlet.notifyDestroyed();
                    running = 0;
                }
                if (keyState[SOFT_LEFT] > 0)
                {
                    try
                    {
                        SK_MIDlet.midlet.platformRequest(homeUrl);
                    }
                    catch (Exception e)
                    {
                    }
                    SK_MIDlet.midlet.notifyDestroyed();
                    running = 0;
                }
            }
            frameStart = System.currentTimeMillis();
            // Logic freezes while the canvas is hidden, and stops once running drops to 0. hideNotify
            // also moves to the pause screen.
            if (running != 0 && this.isShown())
            {
                updateState();
                // repaint followed by serviceRepaints waits until paint has run. Key handling
                // inside paint therefore takes effect before the next logic step.
                this.repaint();
                this.serviceRepaints();
                // Counts only frames that ran logic, so animations freeze while the canvas is
                // hidden.
                frameCounter++;
            }

            try
            {
                frameElapsed = System.currentTimeMillis() - frameStart;
                // A negative elapsed time (the clock moved back) skips the sleep, and so does a
                // frame that already took 70 ms or more.
                if ((frameElapsed >= 0) && (frameElapsed < frameDelay))
                {
                    Thread.sleep(frameDelay - frameElapsed);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        SK_MIDlet.shutdown();
    }

    /**
     * Splits the text into lines that fit the given width, breaking at
     * splitChar as well.
     */
    private static String[] splitLines(String text, int width, Font font, char splitChar)
    {
        // Reset on every call. Because each loop pass adds exactly one line, lineCount ends equal
        // to the length of the returned array.
        lineCount = 0;
        Vector lines = new Vector();
        int index = 0;
        int textLen = text.length();
        while (index < textLen)
        {
            lineCount++;
            // A split character at the start of a line yields an empty line, so "\n\n" produces a
            // blank row.
            if (text.charAt(index) == splitChar)
            {
                lines.addElement("");
                index++;
                continue;
            }
            boolean lineDone = false;

            // Grows the candidate line one character at a time until the next character is the
            // split character or adding it would exceed width. The first character is always kept,
            // even if it alone is wider than width.
            for (int j = 1; index + j < textLen; j++)
            {
                if (text.charAt(index + j) == splitChar)
                {
                    lines.addElement(text.substring(index, index + j));
                    index += j + 1;
                    lineDone = true;
                    break;
                }
                // Measures j + 1 characters from index. Example: width 220 with 12-px characters,
                // at j = 18 the 19 characters measure 228 > 220, so 18 characters go on the line
                // and the next line starts at the 19th.
                if (font.charsWidth(text.toCharArray(), index, j + 1) > width)
                {
                    lines.addElement(text.substring(index, index + j));
                    index += j;
                    lineDone = true;
                    break;
                }
            }
            // Reaching the end of the text without a break puts the remainder on a last line.
            if (!lineDone)
            {
                lines.addElement(text.substring(index));
                break;
            }
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }

    /**
     * Draws lines centred at x 120, starting at y 5 + scrollY and spaced one small-font height
     * apart. The clip stops above the bottom soft-key row.
     */
    private void drawTextLinesTop(Graphics g, int width, int height, String[] lines)
    {
        g.setClip(0, 0, 240, 320 - smallFont.getHeight() - 5);
        for (int j = 0; j < lines.length; j++)
        {
            g.drawString(lines[j], 120, 5 + scrollY + j * smallFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
        // Restores the full-screen clip for later drawing.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Like drawTextLinesTop, but starting 140 px down, below the exit picture.
     */
    private void drawTextLinesBottom(Graphics g, int width, int height, String[] lines)
    {
        g.setClip(0, 0, 240, 320 - smallFont.getHeight() - 5);
        for (int j = 0; j < lines.length; j++)
        {
            g.drawString(lines[j], 120, 140 + scrollY + j * smallFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Applies level to the shared VolumeControl. Callers keep volumeLevel in step themselves.
     */
    public static void setVolume(int level)
    {
        volume.setLevel(level);
    }

    /**
     * Keeps an already loaded background. Otherwise the theme in saved slot 6 picks "/b" + n
     * (theme 2 loads "/b2.png"), and with no theme "/b3.png" is used.
     */
    private void loadBackgroundIfNeeded()
    {
        if (backgroundImage == null)
        {
            if (saveData.counts[6] != 0)
            {
                backgroundImage = loadImage("/b" + saveData.counts[6] + ".png");
            }
            else
            {
                backgroundImage = loadImage("/b3.png");
            }
        }
    }

    /**
     * One logic step for the current screenState, synchronized on the canvas. Handlers mostly
     * clear the keys right after acting so a press acts once. Cases that break instead of
     * returning reach the clearKeys at the end.
     */
    private synchronized void updateState()
    {
        switch (screenState)
        {
        // Not-enough-points notice: the right soft key goes back to the shop.
        case -77:
            if (keyState[SOFT_RIGHT] <= 0)
            {
                return;
            }
            screenState = 103;
            inputConsumed = false;
            break;
        // Stepwise startup loader: one loadStageImages(0) step per frame, drawn as the loading
        // bar.
        case 0:
            loadStageImages(0);
            return;
        // Logo screen: after three times splashFrames (60 frames) the logos are released and sound
        // screen 98 follows.
        case 1:
            if (++logoTimer == splashFrames * 3)
            {
                logoImages = null;
                screenState = 98;
            }
            return;
        case 2:
            if (keyState[KEY_LEFT] > 0)
            {
                menuIndex--;
                clearKeys();
            }
            else if (keyState[KEY_RIGHT] > 0)
            {
                menuIndex++;
                clearKeys();
            }
            // Wraps across the seven icons: left from 0 goes to 6, and right from 6 goes to 0.
            menuIndex = ((menuIndex < 0) ? (menuIcons.length - 1) : menuIndex);
            menuIndex = ((menuIndex > (menuIcons.length - 1)) ? 0 : menuIndex);
            if (keyState[KEY_FIRE] <= 0 && keyState[SOFT_LEFT] <= 0)
            {
                return;
            }
            inputConsumed = false;
            // Title items: 0 intro text, 1 portal prompt, 2 high scores, 3 about, 4 help, 5 sound,
            // 6 exit confirm.
            switch (menuIndex)
            {
            case 0:
                helpLines = splitLines(rulesText, screenWidth - 5, mediumFont, '\n');
                // The intro starts near the bottom of the screen so it scrolls up from below.
                helpScrollY = screenHeight - 20;
                coverImage = null;
                screenState = 111;
                // Stage 1 frees the title images and loads the background for the intro.
                loadStageImages(1);
                break;
            case 1:
                scrollY = 0;
                screenState = 150;
                break;
            case 2:
                coverImage = null;
                loadBackgroundIfNeeded();
                screenState = 101;
                break;
            case 3:
                coverImage = null;
                loadBackgroundIfNeeded();
                scrollY = 0;
                screenState = 107;
                break;
            case 4:
                coverImage = null;
                loadBackgroundIfNeeded();
                helpLines = splitLines("\u5de6\u8f6f\u952e\uff1a\u6e38\u620f\u83dc\u5355\uff1b\u53f3\u8f6f\u952e\uff1a\u6e38\u620f\u6682\u505c\n[\u6e38\u620f\u73a9\u6cd5]\n\u8be5\u6e38\u620f\u7531\u4e09\u4eba\u73a9\u4e00\u526f\u724c,\u5730\u4e3b\u4e3a\u4e00\u65b9,\u5176\u4f59\u4e24\u5bb6\u4e3a\u53e6\u4e00\u65b9,\u53cc\u65b9\u5bf9\u6218,\u5148\u51fa\u5b8c\u624b\u4e2d\u724c\u7684\u4e00\u65b9\u80dc.\u6bcf\u8f6e\u90fd\u7531\u73a9\u5bb6\u5148\u53eb\u5206,\u6bcf\u4eba\u53ea\u80fd\u53eb\u4e00\u6b21,\u53eb\u724c\u65f6\u53ef\u4ee5\u53eb1\u5206,2\u52063\u5206\u4e0d\u53eb.\n[\u6309\u952e\u63a7\u5236]\n\u65b9\u5411\u952e\u4e0a:\u62bd\u51fa\u9009\u5b9a\u7684\u724c;\n\u65b9\u5411\u952e\u4e0b:\u653e\u56de\u9009\u5b9a\u7684\u724c;\n\u65b9\u5411\u952e\u5de6/\u53f3:\u9009\u62e9\u8981\u51fa\u7684\u724c;\n\u4e2d\u95f4\u952e:\u51fa\u724c;",
                        screenWidth - 5, mediumFont, '\n');
                helpScrollY = 26;
                // Help returns to the title menu when closed.
                returnScreen = 2;
                screenState = 104;
                break;
            case 5:
                coverImage = null;
                if (cursorImage == null)
                {
                    cursorImage = loadImage("/cursor.png");
                }
                loadBackgroundIfNeeded();
                // Sound settings return to the title menu when closed.
                returnScreen = 2;
                screenState = 10;
                break;
            case 6:
                scrollY = 0;
                screenState = 151;
                break;
            default:
                break;
            }
            clearKeys();
            return;

        case 3:
            // The menu and pause keys are ignored while dealing (2), during the opening line (9)
            // and on the item panel (17).
            if (gameState != 17 && gameState != 2 && gameState != 9)
            {
                // left soft key opens the in-game menu
                if (keyState[SOFT_LEFT] > 0)
                {
                    // returnState remembers the phase, so closing the menu resumes exactly there.
                    returnState = gameState;
                    // Four icons for the in-game menu: resume, help, sound, back to title.
                    menuIcons = new Image[4];
                    menuIcons[0] = loadImage("/tx8.png");
                    menuIcons[1] = loadImage("/tx3.png");
                    menuIcons[2] = loadImage("/tx4.png");
                    menuIcons[3] = loadImage("/tx10.png");
                    cursorImage = loadImage("/cursor.png");
                    if (menuBack == null)
                    {
                        menuBack = loadImage("/menuback.png");
                    }
                    screenState = 7;
                    mainMenuIndex = 0;
                    shopCursor = 0;
                    inputConsumed = false;
                    clearKeys();
                }
                // right soft key pauses
                if (keyState[SOFT_RIGHT] == KEY_PRESSED)
                {
                    // The screen is saved for pause screen 54 to restore. Music is paused only
                    // when the volume is above 0.
                    if (screenState != 54)
                    {
                        savedScreen = screenState;
                        screenState = 54;
                        if (volumeLevel != 0)
                        {
                            bgm.pause();
                        }
                    }
                    clearKeys();
                }
            }
            switch (gameState)
            {
            // AI wait: after turnLimit frames, advanceTurn plays once for activeSeat, or hands the
            // turn to the player when activeSeat is 0.
            case 0:
                turnTimer++;
                if (turnTimer > turnLimit)
                {
                    advanceTurn();
                    return;
                }
                return;
            case 1:
                if ((keyState[KEY_UP] == KEY_PRESSED) || (keyState[KEY_UP] == KEY_REPEATED))
                {
                    // pull the hovered card out
                    if (seats[0].hoverIndex > seats[0].ranks.size())
                    {
                        // hoverIndex counts from 1. A value above the hand size is the pass slot,
                        // and the pass slot cannot be marked.
                        return;
                    }
                    // marked holds 0-based hand indexes in ascending order without duplicates, so
                    // an already marked card is not added again.
                    boolean found = false;
                    for (int i = 0; i < seats[0].marked.size(); i++)
                    {
                        if (VectorInts.intAt(seats[0].marked, i) == seats[0].hoverIndex - 1)
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        // The loop finds the first entry greater than the new index. For example,
                        // marked [2, 5] with hover 4 (index 3) inserts at position 1, giving [2,
                        // 3, 5].
                        int index;
                        for (index = 0; index < seats[0].marked.size()
                                && seats[0].hoverIndex - 1 >= VectorInts.intAt(seats[0].marked, index); index++)
                        {
                        }
                        seats[0].marked.insertElementAt(new Integer(seats[0].hoverIndex - 1), index);
                    }
                    clearKeys();
                }
                else if ((keyState[KEY_DOWN] == KEY_PRESSED) || (keyState[KEY_DOWN] == KEY_REPEATED))
                {
                    // put the hovered card back
                    for (int i = 0; i < seats[0].marked.size(); i++)
                    {
                        // Down removes the hovered card's index from the marks, if it is marked.
                        if (seats[0].hoverIndex - 1 == VectorInts.intAt(seats[0].marked, i))
                        {
                            seats[0].marked.removeElementAt(i);
                            break;
                        }
                    }
                    clearKeys();
                }
                else if ((keyState[KEY_LEFT] != KEY_PRESSED) && (keyState[KEY_LEFT] != KEY_REPEATED))
                {
                    // Right moves the hover right, and the branch below moves it left; both need a
                    // nonempty hand.
                    if (((keyState[KEY_RIGHT] == KEY_PRESSED) || (keyState[KEY_RIGHT] == KEY_REPEATED))
                            && seats[0].ranks.size() > 0)
                    {
                        seats[0].hoverIndex++;
                        clearKeys();
                    }
                }
                else if (seats[0].ranks.size() > 0)
                {
                    seats[0].hoverIndex--;
                    clearKeys();
                }
                // When the player leads (lastSeat 0), passing is not offered, so the hover wraps
                // over 1 to size. With 10 cards, 0 becomes 10 and 11 becomes 1.
                if (lastSeat == 0)
                {
                    seats[0].hoverIndex = seats[0].hoverIndex <= 0 ? seats[0].ranks.size() : seats[0].hoverIndex;
                    seats[0].hoverIndex = seats[0].hoverIndex > seats[0].ranks.size() ? 1 : seats[0].hoverIndex;
                }
                else
                {
                    // When following a hand, slot size + 1 is the pass slot. With 10 cards, 0
                    // becomes 11 and 12 becomes 1.
                    seats[0].hoverIndex = seats[0].hoverIndex <= 0 ? seats[0].ranks.size() + 1 : seats[0].hoverIndex;
                    seats[0].hoverIndex = seats[0].hoverIndex > seats[0].ranks.size() + 1 ? 1 : seats[0].hoverIndex;
                }

                // passRequested counts as a fire press. The '3' key also plays.
                if (keyState[KEY_FIRE] == KEY_PRESSED || passRequested || keyState[KEY_NUM3] == KEY_PRESSED)
                {
                    passRequested = false;
                    // Pressing fire on the pass slot passes: the pile and marks are cleared and
                    // player pass phase 10 follows.
                    if (seats[0].hoverIndex > seats[0].ranks.size() && seats[0].ranks.size() > 0)
                    {
                        // hover past the last card means pass
                        seats[0].stackSuits.removeAllElements();
                        seats[0].stack.removeAllElements();
                        seats[0].marked.removeAllElements();
                        // After a pass the hover parks on the last card.
                        seats[0].hoverIndex = seats[0].ranks.size();
                        gameState = 10;
                        tipTimer = 30;
                        clearKeys();
                    }
                    else
                    {
                        // Collects the marked ranks from the highest index down, so vecAttack
                        // holds them in reverse hand order.
                        Vector vecAttack = new Vector();
                        for (int i = seats[0].marked.size() - 1; i >= 0; i--)
                        {
                            int index = VectorInts.intAt(seats[0].marked, i);
                            vecAttack.addElement(seats[0].ranks.elementAt(index));
                        }
                        if (vecAttack.size() > 0)
                        {
                            // classify returns null for cards that form no legal pattern. Then
                            // nothing is played, but the marks are still cleared below.
                            PatternSpec pattern = VectorInts.classify(vecAttack);
                            if (pattern != null)
                            {
                                if (lastHand == null)
                                {
                                    lastHand = new PatternSpec(0, 0, 0);
                                }
                                // Leading a new round compares against the empty pattern (0, 0,
                                // 0), so any legal pattern is accepted.
                                if (lastSeat == 0)
                                {
                                    lastHand = new PatternSpec(0, 0, 0);
                                }
                                // beats(previous, candidate) decides whether the marked cards top
                                // the last hand.
                                if (VectorInts.beats(lastHand, pattern) || lastHand == null)
                                {
                                    if (pattern.strength >= 5)
                                    {
                                        multiplier = multiplier << 1;
                                        showBonus = true;
                                    }
                                    seats[0].stack.removeAllElements();
                                    seats[0].stackSuits.removeAllElements();
                                    // Removing in ascending index order shifts later cards left,
                                    // hence index - i. With marked [2, 5], index 2 is removed
                                    // first, then 5 - 1 = 4, which is the card that was at 5.
                                    for (int i = 0; i < seats[0].marked.size(); i++)
                                    {
                                        int value = VectorInts.intAt(seats[0].marked, i) - i;
                                        seats[0].stack.addElement(seats[0].ranks.elementAt(value));
                                        seats[0].stackSuits.addElement(seats[0].suits.elementAt(value));
                                        seats[0].ranks.removeElementAt(value);
                                        seats[0].suits.removeElementAt(value);
                                        // A hand emptied by this play ends the game, and
                                        // settleScores runs once.
                                        if (seats[0].ranks.size() == 0 && winnerSeat == -1)
                                        {
                                            winnerSeat = 0;
                                            settleScores();
                                        }
                                        // Assigned once per removed card; after the loop the
                                        // effect is the same: the AI wait for seat 1.
                                        gameState = 0;
                                        turnTimer = 0;
                                        lastSeat = 0;
                                        activeSeat = 1;
                                    }
                                    lastHand = pattern;
                                }
                            }
                            // The marks are cleared whether or not the play was accepted, and the
                            // hover returns to the last card.
                            seats[0].marked.removeAllElements();
                            seats[0].hoverIndex = seats[0].ranks.size();
                        }
                    }
                }
                // A winner recorded this frame, or earlier by an AI seat, moves to the game-over
                // prompt.
                if (winnerSeat != -1)
                {
                    gameState = 13;
                    return;
                }
                return;
            // Deal animation: one card per dealInterval frames. With 17 cards, dealTick reaches
            // 34, 34 / 2 = 17 is no longer below 17, and bidding (16) begins.
            case 2:
                dealTick++;
                if (dealTick / dealInterval < seats[0].ranks.size())
                {
                    gameState = 2;
                    return;
                }
                gameState = 16;
                dealTick = 0;
                return;
            // Seat 1's play or pass is on show. After 14 frames seat 2 takes its turn through the
            // AI wait.
            case 3:
                animTimer++;
                if (animTimer > animLimit)
                {
                    animTimer = 0;
                }
                phaseTimer++;
                if (phaseTimer > phaseLimit)
                {
                    phaseTimer = 0;
                    turnTimer = 0;
                    activeSeat = 2;
                    gameState = 0;
                    return;
                }
                return;
            // Seat 2's play or pass is on show. Then activeSeat becomes 0, and the AI wait routes
            // to the player's input phase.
            case 4:
                animTimer++;
                if (animTimer > animLimit)
                {
                    animTimer = 0;
                }
                phaseTimer++;
                if (phaseTimer > phaseLimit)
                {
                    phaseTimer = 0;
                    turnTimer = 0;
                    activeSeat = 0;
                    gameState = 0;
                    return;
                }
                return;
            // A plain delay that returns to the AI wait after phaseLimit frames.
            case 6:
                phaseTimer++;
                if (phaseTimer > phaseLimit)
                {
                    phaseTimer = 0;
                    gameState = 0;
                    return;
                }
                return;
            // The shuffle phase lasts one logic step and moves straight on to the opening line
            // (9).
            case 8:
                gameState = 9;
                animTimer++;
                if (animTimer > animLimit)
                {
                    gameState = 9;
                    animTimer = 0;
                    return;
                }
                return;
            // The player's opening line shows for animLimit frames, then dealing starts.
            case 9:
                animTimer++;
                if (animTimer > animLimit)
                {
                    gameState = 2;
                    animTimer = 0;
                    return;
                }
                return;
            // The player's pass message, followed by seat 1's turn.
            case 10:
                animTimer++;
                if (animTimer > animLimit)
                {
                    animTimer = 0;
                }
                phaseTimer++;
                if (phaseTimer > phaseLimit)
                {
                    phaseTimer = 0;
                    turnTimer = 0;
                    activeSeat = 1;
                    gameState = 0;
                    return;
                }
                return;
            // Results: any key either opens unlock screen 56, when a character was just unlocked,
            // or deals a new game.
            case 11:
                for (int i = 0; i < keyState.length; i++)
                {
                    if (keyState[i] != 0)
                    {
                        if (levelUpPending)
                        {
                            levelUpPending = false;
                            screenState = 56;
                        }
                        else
                        {
                            resetGame();
                        }
                    }
                }
                return;
            // Landlord reveal for animLimit frames, then the landlord's turn: the input phase for
            // seat 0, otherwise the AI wait.
            case 12:
                animTimer++;
                if (animTimer > animLimit)
                {
                    if (activeSeat == 0)
                    {
                        gameState = 1;
                    }
                    else
                    {
                        gameState = 0;
                    }
                    animTimer = 0;
                    return;
                }
                return;
            // Game-over prompt. Fire opens the results and ages the timed items.
            case 13:
                if (keyState[KEY_FIRE] == KEY_PRESSED)
                {
                    gameState = 11;
                    // Lets the results screen add this round's score to the total exactly once.
                    scoreDone = 0;
                    // timed items wear off one game at a time
                    for (int i = 0; i < itemCounts.length - 4; i++)
                    {
                        // The loop visits slots 0 to 5 but acts only on 3 to 5. A positive count
                        // loses one game, and a count already at 0 resets the purchase counter so
                        // the item can be bought again.
                        if (i > 2)
                        {
                            if (itemCounts[i] > 0)
                            {
                                itemCounts[i]--;
                            }
                            else
                            {
                                itemUsed[i] = 0;
                            }
                        }
                    }
                }
                clearKeys();
                return;
            case 16:
                // Bid bar: left and right wrap over the four bids 0 to 3.
                if (cursorIndex < 4)
                {
                    if ((keyState[KEY_LEFT] == KEY_PRESSED) || (keyState[KEY_LEFT] == KEY_REPEATED))
                    {
                        cursorIndex--;
                    }
                    if ((keyState[KEY_RIGHT] == KEY_PRESSED) || (keyState[KEY_RIGHT] == KEY_REPEATED))
                    {
                        cursorIndex++;
                    }
                    cursorIndex = cursorIndex > 3 ? 0 : cursorIndex;
                    cursorIndex = cursorIndex < 0 ? 3 : cursorIndex;
                    if (keyState[KEY_FIRE] == KEY_PRESSED)
                    {
                        inputConsumed = false;
                        // The bid is 3 - cursorIndex: cursor 0 gives 3, 1 gives 2, 2 gives 1, and
                        // 3 gives 0, which is stored as -1 for no bid.
                        seats[0].bid = 3 - cursorIndex;
                        if (seats[0].bid == 0)
                        {
                            seats[0].bid = -1;
                        }
                        // highest bid becomes the landlord
                        if (seats[0].bid == 3)
                        {
                            // A bid of 3 ends the auction at once, with the player as landlord.
                            bidLevel = 3;
                            activeSeat = 0;
                        }
                        else if (seats[0].bid != -1 || seats[1].bid != -1 || seats[2].bid != -1)
                        {
                            // Otherwise the highest bid wins and ties go to the lower seat. Bids
                            // 1, 2 and -1 make seat 1 landlord at 2; bids 2, 2 and 1 keep seat 0
                            // at 2, because seat 1 is not higher.
                            if (seats[1].bid > seats[0].bid)
                            {
                                if (seats[2].bid > seats[1].bid)
                                {
                                    bidLevel = seats[2].bid;
                                    activeSeat = 2;
                                }
                                else
                                {
                                    bidLevel = seats[1].bid;
                                    activeSeat = 1;
                                }
                            }
                            else if (seats[2].bid > seats[0].bid)
                            {
                                bidLevel = seats[2].bid;
                                activeSeat = 2;
                            }
                            else
                            {
                                bidLevel = seats[0].bid;
                                activeSeat = 0;
                            }
                        }
                        // With no bids at all, seat 1 becomes landlord at bid 1.
                        if (activeSeat == -1)
                        {
                            activeSeat = 1;
                            bidLevel = 1;
                        }
                        // The landlord's hand is sorted and receives the three pending cards.
                        // lastSeat equal to activeSeat lets the landlord lead freely.
                        VectorInts.sortSeat(seats[activeSeat]);
                        lastSeat = activeSeat;
                        dealer = activeSeat;
                        for (int i = 0; i < 3; i++)
                        {
                            VectorInts.addCard(seats[dealer], pendingCards[i]);
                        }
                        // Landlord reveal phase; paint shows the bid line and the three extra
                        // cards.
                        gameState = 12;
                    }
                }
                else
                {
                    // Item branch of the bar: cursor 4 wraps over 0 to 4, and fire loads the three
                    // item images and opens item panel 17.
                    if ((keyState[KEY_LEFT] == KEY_PRESSED) || (keyState[KEY_LEFT] == KEY_REPEATED))
                    {
                        cursorIndex--;
                    }
                    if ((keyState[KEY_RIGHT] == KEY_PRESSED) || (keyState[KEY_RIGHT] == KEY_REPEATED))
                    {
                        cursorIndex++;
                    }
                    if ((keyState[KEY_UP] == KEY_PRESSED) || (keyState[KEY_UP] == KEY_REPEATED))
                    {
                        cursorIndex = 0;
                    }
                    if ((keyState[KEY_DOWN] == KEY_PRESSED) || (keyState[KEY_DOWN] == KEY_REPEATED))
                    {
                        cursorIndex = 0;
                    }
                    cursorIndex = cursorIndex > 4 ? 0 : cursorIndex;
                    cursorIndex = cursorIndex < 0 ? 4 : cursorIndex;
                    if (keyState[KEY_FIRE] == KEY_PRESSED)
                    {
                        itemImages = new Image[3];
                        for (int i = 0; i < itemImages.length; i++)
                        {
                            itemImages[i] = loadImage("/item_" + i + ".png");
                        }
                        cursorImage = loadImage("/cursor.png");
                        gameState = 17;
                    }
                }
                clearKeys();
                return;
            case 17:
                if (keyState[KEY_UP] <= 0 && keyState[KEY_LEFT] <= 0)
                {
                    if (keyState[KEY_DOWN] > 0 || keyState[KEY_RIGHT] > 0)
                    {
                        itemIndex++;
                        clearKeys();
                    }
                }
                else
                {
                    itemIndex--;
                    clearKeys();
                }
                // Wraps over the three one-round items.
                itemIndex = (itemIndex < 0) ? 2 : itemIndex;
                itemIndex = (itemIndex > 2) ? 0 : itemIndex;
                // The right soft key closes the panel, frees its images and returns to bidding.
                if (keyState[SOFT_RIGHT] > 0)
                {
                    itemImages = null;
                    cursorImage = null;
                    gameState = 16;
                }
                if (keyState[KEY_FIRE] > 0 || keyState[SOFT_LEFT] > 0)
                {
                    inputConsumed = false;
                    // Using an item spends one of its count and sets selectedItem for
                    // settleScores. With a count of 0 nothing happens, and a second item replaces
                    // the first.
                    switch (itemIndex)
                    {
                    case 0:
                        if (itemCounts[0] > 0)
                        {
                            itemCounts[0]--;
                            selectedItem = 0;
                            itemPick = 4;
                        }
                        break;
                    case 1:
                        if (itemCounts[1] > 0)
                        {
                            itemCounts[1]--;
                            selectedItem = 1;
                            itemPick = 5;
                        }
                        break;
                    case 2:
                        if (itemCounts[2] > 0)
                        {
                            itemCounts[2]--;
                            selectedItem = 2;
                            itemPick = 6;
                        }
                        break;
                    default:
                        break;
                    }
                }
                clearKeys();
                return;
            default:
                return;
            }

        // Help text screen: fire or the right soft key goes back to the title menu.
        case 5:
            if ((keyState[KEY_FIRE] <= 0) && (keyState[SOFT_RIGHT] <= 0))
            {
                return;
            }
            if (coverImage == null)
            {
                coverImage = loadImage("/cover.png");
            }
            screenState = 2;
            return;
        case 7:
            updateMainMenu();
            return;
        // Input for sound screen 10 is read in paint.
        case 10:
            return;
        // Mode menu: left and right wrap over the two icons. Each move restarts the description at
        // the right edge.
        case 50:
            if (keyState[KEY_LEFT] > 0)
            {
                menuIndex--;
                textX = screenWidth;
                clearKeys();
            }
            else if (keyState[KEY_RIGHT] > 0)
            {
                menuIndex++;
                textX = screenWidth;
                clearKeys();
            }
            menuIndex = ((menuIndex < 0) ? (menuIcons.length - 1) : menuIndex);
            menuIndex = ((menuIndex > (menuIcons.length - 1)) ? 0 : menuIndex);
            if (keyState[KEY_FIRE] <= 0 && keyState[SOFT_LEFT] <= 0)
            {
                return;
            }
            inputConsumed = false;
            clearKeys();
            // Item 0 opens the open role list 51, item 1 the locked role list 52.
            if (menuIndex == 0)
            {
                modeSelect = 1;
                menuIndex = 0;
                textX = screenWidth;
                screenState = 51;
                return;
            }
            if (menuIndex == 1)
            {
                modeSelect = 2;
                menuIndex = 0;
                textX = screenWidth;
                screenState = 52;
                return;
            }
            return;
        case 51:
        {
            // Open role list: left and right wrap over the six characters. Fire or the left soft
            // key picks the character in the middle.
            if (keyState[KEY_LEFT] > 0)
            {
                menuIndex--;
                textX = screenWidth;
                clearKeys();
            }
            else if (keyState[KEY_RIGHT] > 0)
            {
                menuIndex++;
                textX = screenWidth;
                clearKeys();
            }
            menuIndex = ((menuIndex < 0) ? 5 : menuIndex);
            menuIndex = ((menuIndex > 5) ? 0 : menuIndex);
            if (keyState[KEY_FIRE] <= 0 && keyState[SOFT_LEFT] <= 0)
            {
                return;
            }
            inputConsumed = false;
            clearKeys();
            playerRole = menuIndex;
            // pick two different random opponents
            int next1 = VectorInts.randomInt(0, 5);
            // Opponents are drawn from the range passed to randomInt.
            int next2 = VectorInts.randomInt(0, 5);
            while (next1 == playerRole)
            {
                next1 = VectorInts.randomInt(0, 5);
            }
            while (next2 == playerRole)
            {
                next2 = VectorInts.randomInt(0, 5);
            }
            // The first two loops keep both opponents away from playerRole, and this loop re-draws
            // next1 until it also differs from next2, so all three roles end up distinct.
            while (next1 == next2 || next1 == playerRole)
            {
                next1 = VectorInts.randomInt(0, 5);
            }
            seat1Role = next1;
            seat2Role = next2;
            System.out.println("playerRole = " + playerRole);
            System.out.println("seat1Role = " + seat1Role);
            System.out.println("seat2Role = " + seat2Role);
            // Table loader 53 runs next and deals the first game at its last step.
            screenState = 53;
            menuIndex = 0;
            return;
        }
        case 52:
            if (keyState[KEY_LEFT] > 0)
            {
                menuIndex--;
                textX = screenWidth;
                clearKeys();
            }
            else if (keyState[KEY_RIGHT] > 0)
            {
                menuIndex++;
                textX = screenWidth;
                clearKeys();
            }
            menuIndex = ((menuIndex < 0) ? 5 : menuIndex);
            menuIndex = ((menuIndex > 5) ? 0 : menuIndex);
            // Like the open list, but the key is accepted only for roles up to unlockedLevel; on a
            // locked role it is ignored.
            if (unlockedLevel >= menuIndex)
            {
                if (keyState[KEY_FIRE] <= 0 && keyState[SOFT_LEFT] <= 0)
                {
                    return;
                }
                inputConsumed = false;
                clearKeys();
                playerRole = menuIndex;
                int next1 = VectorInts.randomInt(0, 5);
                int next2 = VectorInts.randomInt(0, 5);
                while (next1 == playerRole)
                {
                    next1 = VectorInts.randomInt(0, 5);
                }
                while (next2 == playerRole)
                {
                    next2 = VectorInts.randomInt(0, 5);
                }
                while (next1 == next2 || next1 == playerRole)
                {
                    next1 = VectorInts.randomInt(0, 5);
                }
                seat1Role = next1;
                seat2Role = next2;
                System.out.println("playerRole = " + playerRole);
                System.out.println("seat1Role = " + seat1Role);
                System.out.println("seat2Role = " + seat2Role);
                screenState = 53;
                menuIndex = 0;
                return;
            }
            return;
        // Stepwise table loader, one step per frame; step 21 deals the first game.
        case 53:
            loadStageImages(3);
            return;
        // Unlock notice: fire or the left soft key deals the next game.
        case 56:
            if ((keyState[KEY_FIRE] <= 0) && (keyState[SOFT_LEFT] <= 0))
            {
                return;
            }
            resetGame();
            return;
        case 100:
        case 107:
            // Scrolls by one small proportional font line per key. Up stops at offset 0.
            if ((keyState[KEY_UP] > 0 || keyState[KEY_LEFT] > 0) && scrollY < 0)
            {
                scrollY += Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
            }
            // Down stops once the bottom of the text lies within 160 px. With 20 lines of 14 px
            // the limit is -(280 - 160) = -120.
            if ((keyState[KEY_DOWN] > 0 || keyState[KEY_RIGHT] > 0)
                    && scrollY > -(lineCount * Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() - 160))
            {
                scrollY -= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
            }
            if (keyState[SOFT_RIGHT] > 0)
            {
                if (coverImage == null)
                {
                    coverImage = loadImage("/cover.png");
                }
                screenState = 2;
                inputConsumed = false;
                clearKeys();
            }
            clearKeys();
            return;
        case 101:
            // During name entry, left and right cycle through the 26 letters.
            if (keyState[KEY_LEFT] > 0)
            {
                if (nameEntry)
                {
                    if (letterIndex == 0)
                    {
                        letterIndex = 25;
                    }
                    else
                    {
                        letterIndex--;
                    }
                }
            }
            else if (keyState[KEY_RIGHT] > 0 && nameEntry)
            {
                if (letterIndex == 25)
                {
                    letterIndex = 0;
                }
                else
                {
                    letterIndex++;
                }
            }
            // Each fire stores letterIndex as the next letter of entryRow; the third letter ends
            // entry.
            if ((keyState[KEY_FIRE] > 0) || (keyState[SOFT_LEFT] > 0))
            {
                inputConsumed = false;
                if (nameEntry)
                {
                    if (!firstLetterDone)
                    {
                        firstLetterDone = true;
                        topNames[0][entryRow] = letterIndex;
                    }
                    else if (!secondLetterDone)
                    {
                        secondLetterDone = true;
                        topNames[1][entryRow] = letterIndex;
                    }
                    else if (!thirdLetterDone)
                    {
                        thirdLetterDone = true;
                        topNames[2][entryRow] = letterIndex;
                        nameEntry = false;
                    }
                    // Each new letter starts again from 'A'.
                    letterIndex = 0;
                }
            }
            // Leaving saves the score table, reloads the title images and returns to the title
            // menu. This is refused while a name is being entered.
            if ((keyState[SOFT_RIGHT] > 0) && !nameEntry)
            {
                inputConsumed = false;
                clearKeys();
                saveScoreStore();
                restoreHome();
                screenState = 2;
            }
            clearKeys();
            return;
        case 103:
            if (keyState[KEY_UP] <= 0 && keyState[KEY_LEFT] <= 0)
            {
                if (keyState[KEY_DOWN] > 0 || keyState[KEY_RIGHT] > 0)
                {
                    // shopCursor and shopIndex move together and stay within 0 to 8.
                    if (shopCursor < 8)
                    {
                        shopCursor++;
                    }
                    if (shopIndex < shopNames.length - 1)
                    {
                        shopIndex++;
                    }
                    clearKeys();
                }
            }
            else
            {
                if (shopCursor > 0)
                {
                    shopCursor--;
                }
                if (shopIndex > 0)
                {
                    shopIndex--;
                }
                clearKeys();
            }
            if ((keyState[KEY_FIRE] > 0) || (keyState[SOFT_LEFT] > 0))
            {
                // Prices: 10, 15 and 20 for items 0 to 2; 25, 30 and 35 for timed items 3 to 5; 20
                // for each theme. Each fire on a timed item also counts an attempt in itemUsed.
                switch (shopIndex)
                {
                case 0:
                    shopItemName = shopNames[0];
                    shopPrice = 10;
                    break;
                case 1:
                    shopItemName = shopNames[1];
                    shopPrice = 15;
                    break;
                case 2:
                    shopItemName = shopNames[2];
                    shopPrice = 20;
                    break;
                case 3:
                    // A timed item still running keeps the previous name and price.
                    if (itemCounts[3] == 0)
                    {
                        shopItemName = shopNames[3];
                        shopPrice = 25;
                    }
                    itemUsed[3]++;
                    break;
                case 4:
                    if (itemCounts[4] == 0)
                    {
                        shopItemName = shopNames[4];
                        shopPrice = 30;
                    }
                    itemUsed[4]++;
                    break;
                case 5:
                    if (itemCounts[5] == 0)
                    {
                        shopItemName = shopNames[5];
                        shopPrice = 35;
                    }
                    itemUsed[5]++;
                    break;
                case 6:
                    // The theme already in use keeps the previous name and price.
                    if (itemCounts[6] != 1)
                    {
                        shopItemName = shopNames[6];
                        shopPrice = 20;
                    }
                    break;
                case 7:
                    if (itemCounts[6] != 2)
                    {
                        shopItemName = shopNames[7];
                        shopPrice = 20;
                    }
                    break;
                case 8:
                    if (itemCounts[6] != 3)
                    {
                        shopItemName = shopNames[8];
                        shopPrice = 20;
                    }
                    break;
                default:
                    break;
                }
                // Enough points opens confirm screen 108 unless the timed item is in use, meaning
                // its count is positive and itemUsed exceeds 1. After buying item 3 (count 10,
                // itemUsed 1), the next fire raises itemUsed to 2 and the purchase is refused.
                if (score >= shopPrice)
                {
                    // an active timed item cannot be bought again
                    if ((itemCounts[3] <= 0 || itemUsed[3] <= 1 || shopIndex != 3)
                            && (itemCounts[4] <= 0 || itemUsed[4] <= 1 || shopIndex != 4)
                            && (itemCounts[5] <= 0 || itemUsed[5] <= 1 || shopIndex != 5))
                    {
                        screenState = 108;
                    }
                }
                else
                {
                    // Not enough points: notice screen -77.
                    screenState = -77;
                }
                clearKeys();
            }
            // Leaving the shop loads the icons of running timed items for the table and rebuilds
            // the five-icon menu before returning to returnScreen.
            if (keyState[SOFT_RIGHT] > 0)
            {
                itemImages = new Image[9];
                if (itemCounts[3] > 0)
                {
                    itemImages[3] = loadImage("/item_3.png");
                }
                if (itemCounts[4] > 0)
                {
                    itemImages[4] = loadImage("/item_4.png");
                }
                if (itemCounts[5] > 0)
                {
                    itemImages[5] = loadImage("/item_5.png");
                }
                menuIcons = new Image[5];
                menuIcons[0] = loadImage("/tx8.png");
                menuIcons[1] = loadImage("/tx9.png");
                menuIcons[2] = loadImage("/tx3.png");
                menuIcons[3] = loadImage("/tx4.png");
                menuIcons[4] = loadImage("/tx10.png");
                if (menuBack == null)
                {
                    menuBack = loadImage("/menuback.png");
                }
                screenState = returnScreen;
                inputConsumed = false;
            }
            clearKeys();
            return;
        case 104:
            if (keyState[SOFT_RIGHT] <= 0)
            {
                // Down moves the text up 16 px until the last line is in view; up moves it back,
                // stopping at 26.
                if (keyState[KEY_UP] <= 0 && keyState[KEY_LEFT] <= 0)
                {
                    // Stop condition for scrolling down. With 30 lines of 14 px, 320 / 14 - 1 = 21
                    // lines fit, so scrolling stops at -(30 - 21) * 14 = -126.
                    if ((keyState[KEY_DOWN] <= 0 && keyState[KEY_RIGHT] <= 0)
                            || helpScrollY <= -(helpLines.length - (screenHeight / lineHeight - 1)) * lineHeight)
                    {
                        return;
                    }
                    helpScrollY -= 16;
                    return;
                }
                if (helpScrollY < 26)
                {
                    helpScrollY += 16;
                    return;
                }
                return;
            }
            // The right soft key closes help, and the cover is reloaded when returning to the
            // title menu.
            screenState = returnScreen;
            if (returnScreen == 2 && coverImage == null)
            {
                coverImage = loadImage("/cover.png");
            }
            inputConsumed = false;
            break;
        // The right soft key goes to the table at the bidding phase.
        case 105:
            if (keyState[SOFT_RIGHT] <= 0)
            {
                return;
            }
            screenState = 3;
            gameState = 16;
            backgroundImage = null;
            inputConsumed = false;
            break;
        case 108:
            // The right soft key backs out to the shop; the left confirms the purchase.
            if (keyState[SOFT_RIGHT] > 0)
            {
                screenState = 103;
                inputConsumed = false;
                clearKeys();
            }
            if (keyState[SOFT_LEFT] <= 0)
            {
                return;
            }
            // The price is taken before the switch. For rows 3 to 8 the goods are granted, and
            // success screen 109 shown, only when the row's check passes.
            score -= shopPrice;
            switch (shopIndex)
            {
            case 0:
                itemCounts[0]++;
                screenState = 109;
                break;
            case 1:
                itemCounts[1]++;
                screenState = 109;
                break;
            case 2:
                itemCounts[2]++;
                screenState = 109;
                break;
            case 3:
                if (itemCounts[3] == 0)
                {
                    // Timed items add games: 10 for item 3, 20 for item 4 and 20 for item 5.
                    itemCounts[3] += 10;
                    screenState = 109;
                }
                break;
            case 4:
                if (itemCounts[4] == 0)
                {
                    itemCounts[4] += 20;
                    screenState = 109;
                }
                break;
            case 5:
                if (itemCounts[5] == 0)
                {
                    itemCounts[5] += 20;
                    screenState = 109;
                }
                break;
            case 6:
                if (itemCounts[6] != 1)
                {
                    // A theme loads its picture as the current background and records its number
                    // (1 to 3) in slot 6.
                    backgroundImage = loadImage("/xq.png");
                    itemCounts[6] = 1;
                    screenState = 109;
                }
                break;
            case 7:
                if (itemCounts[6] != 2)
                {
                    backgroundImage = loadImage("/zj.png");
                    itemCounts[6] = 2;
                    screenState = 109;
                }
                break;
            case 8:
                if (itemCounts[6] != 3)
                {
                    backgroundImage = loadImage("/dc.png");
                    itemCounts[6] = 3;
                    screenState = 109;
                }
                break;
            default:
                break;
            }
            inputConsumed = false;
            break;
        // Purchase done: the right soft key goes back to the shop.
        case 109:
            if (keyState[SOFT_RIGHT] > 0)
            {
                screenState = 103;
                return;
            }
            return;
        // The right soft key skips the intro: paint runs the closing wipe and then opens the mode
        // menu.
        case 111:
            if (keyState[SOFT_RIGHT] <= 0)
            {
                return;
            }
            creditsState = 2;
            return;
        default:
            return;
        }
        // Reached by the cases that break instead of returning, so their handled keys count once.
        clearKeys();
    }

    /**
     * Sets every seat's roundScore for the finished game. The base is multiplier * bidLevel; the
     * landlord wins or loses twice the base and each other seat the opposite single base. Items
     * then scale only the player's score when the player is on the winning side, and the other
     * seats are adjusted so the three scores still sum to zero.
     */
    private void settleScores()
    {
        // resultMode is 1 when the player's side won and 0 when it lost, which picks the closing
        // dialog line on the results screen.
        if (dealer == 0)
        {
            if (winnerSeat != dealer)
            {
                resultMode = 0;
            }
            else
            {
                resultMode = 1;
            }
        }
        else if (dealer != 0)
        {
            if (winnerSeat == dealer)
            {
                resultMode = 0;
            }
            else
            {
                resultMode = 1;
            }
        }
        if (dealer == winnerSeat)
        {
            // Landlord wins. Example: multiplier 2 and bid 3 give a base of 6, so the landlord
            // gets +12 and each other seat -6.
            for (int i = 0; i < 3; i++)
            {
                seats[i].roundScore = multiplier * bidLevel;
                if (i == dealer)
                {
                    seats[i].roundScore <<= 1;
                }
                else
                {
                    seats[i].roundScore = 0L - seats[i].roundScore;
                }
            }
            // Items apply here only when the player is the winning landlord. Otherwise the scores
            // stay as the loop set them.
            if (dealer == 0)
            {
                // Item 0 multiplies by 10. Item 1 multiplies by 50 when a random int is even,
                // about half the time. Item 2 multiplies by 100 when it is divisible by 3, about a
                // third of the time.
                switch (selectedItem)
                {
                case 0:
                    seats[0].roundScore *= 10L;
                    break;
                case 1:
                    if (Math.abs(rng.nextInt() % 2) == 0)
                    {
                        seats[0].roundScore *= 50L;
                    }
                    break;
                case 2:
                    if (Math.abs(rng.nextInt() % 3) == 0)
                    {
                        seats[0].roundScore *= 100L;
                    }
                    break;
                default:
                    break;
                }
                // Timed items: 3 alone gives x3, 4 alone x2, 3 with 4 x3, 3 with 5 x6, 4 with 5
                // x4, all three x6, and 5 alone gives no multiplier.
                if (itemCounts[3] > 0 && itemCounts[4] == 0 && itemCounts[5] == 0)
                {
                    seats[0].roundScore *= 3L;
                }
                if (itemCounts[3] == 0 && itemCounts[4] > 0 && itemCounts[5] == 0)
                {
                    seats[0].roundScore <<= 1;
                }
                if (itemCounts[3] > 0 && itemCounts[4] > 0 && itemCounts[5] == 0)
                {
                    seats[0].roundScore *= 3L;
                }
                if (itemCounts[3] > 0 && itemCounts[4] == 0 && itemCounts[5] > 0)
                {
                    seats[0].roundScore *= 6L;
                }
                if (itemCounts[3] == 0 && itemCounts[4] > 0 && itemCounts[5] > 0)
                {
                    seats[0].roundScore <<= 2;
                }
                if (itemCounts[3] > 0 && itemCounts[4] > 0 && itemCounts[5] > 0)
                {
                    seats[0].roundScore *= 6L;
                }
                // Each defender pays half of the player's final score. With a base of 6 and item
                // 0, the player gets 12 * 10 = 120 and seats 1 and 2 get -60 each.
                seats[1].roundScore = 0L - seats[0].roundScore / 2L;
                seats[2].roundScore = 0L - seats[0].roundScore / 2L;
                return;
            }
        }
        else
        {
            for (int i = 0; i < 3; i++)
            {
                // Landlord loses: every seat gets +base and the landlord -2 * base. With a base of
                // 6, the landlord gets -12 and the two others +6.
                seats[i].roundScore = multiplier * bidLevel;
                if (i == dealer)
                {
                    seats[i].roundScore = 0L - 2L * seats[i].roundScore;
                }
            }
            // Items apply only when the player was a winning defender. A losing player landlord
            // keeps the plain -2 * base.
            if (dealer != 0)
            {
                switch (selectedItem)
                {
                case 0:
                    seats[0].roundScore *= 10L;
                    break;
                case 1:
                    if (Math.abs(rng.nextInt() % 2) == 0)
                    {
                        seats[0].roundScore *= 50L;
                    }
                    break;
                case 2:
                    if (Math.abs(rng.nextInt() % 3) == 0)
                    {
                        seats[0].roundScore *= 100L;
                    }
                    break;
                default:
                    break;
                }
                if (itemCounts[3] > 0 && itemCounts[4] == 0 && itemCounts[5] == 0)
                {
                    seats[0].roundScore *= 3L;
                }
                if (itemCounts[3] == 0 && itemCounts[4] > 0 && itemCounts[5] == 0)
                {
                    seats[0].roundScore <<= 1;
                }
                if (itemCounts[3] > 0 && itemCounts[4] > 0 && itemCounts[5] == 0)
                {
                    seats[0].roundScore *= 3L;
                }
                if (itemCounts[3] > 0 && itemCounts[4] == 0 && itemCounts[5] > 0)
                {
                    seats[0].roundScore *= 6L;
                }
                if (itemCounts[3] == 0 && itemCounts[4] > 0 && itemCounts[5] > 0)
                {
                    seats[0].roundScore <<= 2;
                }
                if (itemCounts[3] > 0 && itemCounts[4] > 0 && itemCounts[5] > 0)
                {
                    seats[0].roundScore *= 6L;
                }
                // The landlord's loss is adjusted to pay both defenders. With landlord seat 1,
                // base 6 and the player scaled to 60, seat 1 becomes -12 - 60 + 6 = -66, and the
                // sum 60 - 66 + 6 is 0.
                if (dealer == 1)
                {
                    seats[1].roundScore -= seats[0].roundScore;
                    seats[1].roundScore += seats[2].roundScore;
                    return;
                }
                seats[2].roundScore -= seats[0].roundScore;
                seats[2].roundScore += seats[1].roundScore;
            }
        }
    }

    /* draws the remaining deck as a shrinking stack of face-down cards */
    private static void drawDeckStack(Graphics g, int dealt)
    {
        // Nine backs minus those dealt. paint passes (shown + 1) / 3, so one back disappears per
        // three cards: at 9 cards shown, (9 + 1) / 3 = 3 and 6 backs remain.
        int count = 9 - dealt;
        int x = (screenWidth - smallCardImage.getWidth()) / 2 + 9;
        int y = (screenHeight - smallCardImage.getHeight()) / 2;
        g.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < count; i++)
        {
            // Each back is drawn 1 px up and left of the previous one, which gives the stacked
            // look.
            g.drawImage(smallCardImage, x - i, y - i, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Reloads the title-menu images that other screens released, frees the background, and returns
     * to title screen 2.
     */
    private void restoreHome()
    {
        backgroundImage = null;
        if (coverImage == null)
        {
            coverImage = loadImage("/cover.png");
        }
        menuIcons = new Image[7];
        for (int i = 0; i < menuIcons.length; i++)
        {
            if (menuIcons[i] == null)
            {
                if (i == 0)
                {
                    menuIcons[i] = loadImage("/tx" + i + ".png");
                }
                else if (i == 1)
                {
                    menuIcons[i] = loadImage("/tx11.png");
                }
                else
                {
                    menuIcons[i] = loadImage("/tx" + (i - 1) + ".png");
                }
            }
        }
        if (swordImage == null)
        {
            swordImage = loadImage("/sword.png");
        }
        if (menuBack == null)
        {
            menuBack = loadImage("/menuback.png");
        }
        screenState = 2;
    }

    /* loads the images of a screen, stepwise for stages 0 and 3 */
    private void loadStageImages(int stage)
    {
        if (stage == 0)
        {
            // loadingStep starts at 1, so the first call runs step 2, which loads the title
            // images. Steps 3 to 20 only fill the bar, and step 21 opens the title menu.
            switch (++loadingStep)
            {
            case 1:
                logoImages[0] = loadImage("/logo1.png");
                logoImages[1] = loadImage("/logo2.png");
                logoImages[2] = loadImage("/logo3.png");
                swordImage = loadImage("/sword.png");
                menuBack = loadImage("/menuback.png");
                screenState = 1;
                return;
            case 2:
                coverImage = loadImage("/cover.png");
                menuIcons = new Image[7];
                for (int i = 0; i < menuIcons.length; i++)
                {
                    if (menuIcons[i] == null)
                    {
                        if (i == 0)
                        {
                            menuIcons[i] = loadImage("/tx" + i + ".png");
                        }
                        else if (i == 1)
                        {
                            menuIcons[i] = loadImage("/tx11.png");
                        }
                        else
                        {
                            menuIcons[i] = loadImage("/tx" + (i - 1) + ".png");
                        }
                    }
                }
                swordImage = loadImage("/sword.png");
                menuBack = loadImage("/menuback.png");
                cursorImage = loadImage("/cursor.png");
                loadImage("/option.png");
                return;
            case 21:
                screenState = 2;
                // Resetting to 0 makes the next stepwise load start at step 1.
                loadingStep = 0;
                clearKeys();
                break;
            default:
                break;
            }
            return;
        }
        // Stage 1 frees the title images for the intro. The theme in saved slot 6 picks the
        // background, and "/b5.png" is used without one.
        if (stage == 1)
        {
            coverImage = null;
            for (int i = 0; i < menuIcons.length; i++)
            {
                if (menuIcons[i] != null)
                {
                    menuIcons[i] = null;
                }
            }
            if (swordImage != null)
            {
                swordImage = null;
            }
            if (menuBack != null)
            {
                menuBack = null;
            }
            if (saveData.counts[6] != 0)
            {
                backgroundImage = loadImage("/b" + saveData.counts[6] + ".png");
                return;
            }
            backgroundImage = loadImage("/b5.png");
            return;
        }
        // Stage 2 loads the mode menu: its background, icons tx6 and tx7, the swords, the plate
        // and all six portraits.
        if (stage == 2)
        {
            backgroundImage = loadImage("/selback.png");
            menuIcons = new Image[2];
            for (int i = 0; i < menuIcons.length; i++)
            {
                menuIcons[i] = loadImage("/tx" + (i + 6) + ".png");
            }
            swordImage = loadImage("/sword.png");
            menuBack = loadImage("/menuback.png");
            headImages = new Image[6];
            for (int i = 0; i < headImages.length; i++)
            {
                headImages[i] = loadImage("/h" + i + ".png");
            }
            return;
        }
        if (stage == 3)
        {
            // Stage 3 steps 1 to 5 free the menus and load one group of table images per frame.
            // Steps 6 to 20 only advance the bar, and step 21 deals.
            switch (++loadingStep)
            {
            case 1:
                menuBack = null;
                swordImage = null;
                headImages = null;
                for (int i = 0; i < menuIcons.length; i++)
                {
                    menuIcons[i] = null;
                }
                backgroundImage = null;
                return;
            case 2:
                dizhuImage = loadImage("/dizhu.png");
                bidBarImage = loadImage("/jf.png");
                bidButtonsImage = loadImage("/jf2.png");
                cardImage = loadImage("/card.png");
                smallCardImage = loadImage("/vcard.png");
                markerImage = loadImage("/mk.png");
                return;
            case 3:
                playerImages = new Image[6];
                headImages = new Image[6];
                // Only the player's and the two opponents' figures and portraits are loaded.
                for (int i = 0; i < 6; i++)
                {
                    if (i == playerRole || i == seat1Role || i == seat2Role)
                    {
                        playerImages[i] = loadImage("/player_" + i + ".png");
                        headImages[i] = loadImage("/h" + i + ".png");
                        System.out.println("head = " + i);
                    }
                }
                // The table background follows the player's character, e.g. "/b2.png" for role 2.
                backgroundImage = loadImage("/b" + playerRole + ".png");
                return;
            case 4:
                toolbarImage = loadImage("/m.png");
                loadImage("/daojucmd.png");
                loadImage("/daojucmd1.png");
                panelImage = loadImage("/lst.png");
                loadImage("/up.png");
                loadImage("/down.png");
                giveupImage = loadImage("/giveup.png");
                return;
            case 5:
                bonusImages = new Image[4];
                for (int i = 0; i < bonusImages.length; i++)
                {
                    bonusImages[i] = loadImage("/bz" + i + ".png");
                }
                return;
            case 21:
                // A new session: the total and the name-entry state start from zero.
                score = 0;
                entryRow = 0;
                blinkCounter = 0;
                thirdLetterDone = false;
                secondLetterDone = false;
                firstLetterDone = false;
                // Centres seat 0's figure, leaving 10 px of width and 90 px of height for the bid
                // bar. A 100x120 figure gives tableX (240 - 100 - 10) / 2 = 65 and tableY (320 -
                // 120 - 90) / 2 = 55.
                tableX = (screenWidth - playerImages[playerRole].getWidth() - 10) / 2;
                tableY = (screenHeight - playerImages[playerRole].getHeight() - 90) / 2;
                System.out.println("555");
                resetGame();
                System.out.println("666");
                loadingStep = 0;
                break;
            default:
                break;
            }
        }
    }

    /* one step of the column wipe; returns false once the wipe is complete */
    private boolean drawWipe(Graphics g, boolean reveal)
    {
        g.setColor(0);
        wipeColumn = 0;
        // Fourteen black bars 20 px apart, shifted 20 px right per step. Revealing draws bars 0,
        // 2, ..., 26 px wide; hiding draws them from 18 px down, and the negative widths draw
        // nothing.
        while (wipeColumn < 14)
        {
            g.fillRect((wipeStep + wipeColumn) * 20 - 160, 0, reveal ? 2 * wipeColumn : 18 - 2 * wipeColumn, screenHeight);
            wipeColumn++;
        }
        // When revealing, the wide rectangle blacks out everything right of the last bar; when
        // hiding, it covers from x -160 across wipeStep * 20 px.
        g.fillRect(reveal ? (wipeStep + wipeColumn) * 20 - 160 : -160, 0, reveal ? screenWidth + 50 : wipeStep * 20, screenHeight);
        wipeStep++;
        // A full wipe takes 15 calls, about a second. The last call returns false and, when
        // hiding, blacks out the whole screen.
        if (wipeStep > 14)
        {
            wipeStep = 0;
            if (!reveal)
            {
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
            return false;
        }
        return true;
    }

    /**
     * Draws the five-row table of three-letter names and scores. During entry, the row being
     * entered shows its finished letters plus the blinking current letter, 12 px apart from x 60.
     */
    private void drawHighScores(Graphics g)
    {
        blinkCounter++;
        g.setColor(255, 255, 255);
        g.setFont(smallFont);
        g.drawString("\u82f1\u96c4\u699c", screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
        if (nameEntry)
        {
            for (int i = 0; i < 3; i++)
            {
                for (int j = 0; j < 5; j++)
                {
                    // Rows other than entryRow show their stored letters.
                    if (j != entryRow)
                    {
                        g.drawString("" + rankLetters[topNames[i][j]], 60 + i * 12, 30 + j * 18, 0);
                    }
                    else if (!firstLetterDone)
                    {
                        if (blinkCounter % 4 == 0)
                        {
                            g.drawString("" + rankLetters[letterIndex], 60, 30 + entryRow * 18, 0);
                        }
                    }
                    else if (!secondLetterDone)
                    {
                        // Once the first letter is chosen it is shown fixed, and the cursor moves
                        // 12 px to the right.
                        g.drawString("" + rankLetters[topNames[0][entryRow]], 60, 30 + entryRow * 18, 0);
                        if (blinkCounter % 4 == 0)
                        {
                            g.drawString("" + rankLetters[letterIndex], 72, 30 + entryRow * 18, 0);
                        }
                    }
                    else if (!thirdLetterDone)
                    {
                        g.drawString("" + rankLetters[topNames[0][entryRow]], 60, 30 + entryRow * 18, 0);
                        g.drawString("" + rankLetters[topNames[1][entryRow]], 72, 30 + entryRow * 18, 0);
                        if (blinkCounter % 4 == 0)
                        {
                            g.drawString("" + rankLetters[letterIndex], 84, 30 + entryRow * 18, 0);
                        }
                    }
                    g.drawString("" + topScores[j], 106, 30 + j * 18, 0);
                }
            }
            g.drawString("\u8bf7\u6309\u5de6\u53f3\u952e\u8f93\u5165\u540d\u5b57", screenWidth / 2, screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
        }
        else
        {
            for (int i = 0; i < 3; i++)
            {
                for (int j = 0; j < 5; j++)
                {
                    g.drawString("" + rankLetters[topNames[i][j]], 60 + i * 12, 30 + j * 18, 0);
                    g.drawString("" + topScores[j], 106, 30 + j * 18, 0);
                }
            }
        }
        // Row labels at the same 18-px spacing as the table rows, from y 30.
        g.drawString("\u7edf\u5e05", 2, 30, 0);
        g.drawString("\u5c06\u519b", 2, 48, 0);
        g.drawString("\u592a\u5c09", 2, 66, 0);
        g.drawString("\u90fd\u7763", 2, 84, 0);
        g.drawString("\u5217\u5175", 2, 102, 0);
    }

    /**
     * Draws the current screenState on a black background. Screens 10, 54, 98, 153 and 200 also
     * read keys and change state here, because updateState does nothing for them.
     */
    protected final void paint(Graphics g)
    {
        g.setFont(smallFont);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        switch (screenState)
        {
        case -77:
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0);
            g.setFont(mediumFont);
            g.setColor(255, 255, 255);
            g.drawString("\u5206\u6570\u4e0d\u8db3", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
            g.drawString("\u8fd4\u56de", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        case 0:
        case 53:
            // Loading bar once a stepwise load is past its first step. Step 10 fills 10 * 145 / 20
            // - 1 = 71 px of the bar and shows 50%.
            if (loadingStep > 1)
            {
                // loading progress bar
                int max = 20;
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (loadingStep <= max)
                {
                    int x = (screenWidth - barWidth) / 2;
                    g.setClip(x, barY, barWidth + 1, barHeight + 1);
                    g.setColor(0x888888);
                    g.drawRect(x, barY, barWidth, barHeight);
                    g.setColor(0x888888);
                    if (loadingStep > 0)
                    {
                        g.fillRect(x + 1, barY + 1, loadingStep * barWidth / max - 1, barHeight - 1);
                    }
                    g.setFont(mediumFont);
                    g.setColor(0xffffff);
                    String progStr = "\u8bfb\u53d6\u4e2d...".concat(String.valueOf(loadingStep * 100 / max)).concat("%");
                    // Centres the progress text above the bar and clips to its line.
                    x = (screenWidth - mediumFont.charsWidth(progStr.toCharArray(), 0, progStr.length())) / 2;
                    g.setClip(x, barY - mediumFont.getHeight(), barWidth, mediumFont.getHeight());
                    g.drawString(progStr, x, barY - mediumFont.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                return;
            }
            // Before step 2 the screen stays black.
            break;
        case 1:
            // Logo 1 shows for the first splashFrames frames on white, logo 2 for the next
            // splashFrames, and logo 3 on black after that.
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if (logoTimer < splashFrames)
            {
                g.drawImage(logoImages[0], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                return;
            }
            if (logoTimer < splashFrames << 1)
            {
                g.drawImage(logoImages[1], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                return;
            }
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(logoImages[2], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            return;
        case 2:
        {
            // The swords sit 2 px left of the menu plate and, mirrored, at the same distance on
            // the right.
            int swordX = ((screenWidth - menuBack.getWidth()) / 2) - swordImage.getWidth() - 2;
            if (coverImage == null)
            {
                coverImage = loadImage("/cover.png");
            }
            g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setClip(swordX, screenHeight - 30 + 6, swordImage.getWidth(), swordImage.getHeight() / 3);
            // (frameCounter % 9) / 3 picks frame 0, 1 or 2 of the strip, each held three frames,
            // by shifting the strip up one third per frame.
            g.drawImage(swordImage, swordX, screenHeight - 30 + 6 - ((frameCounter % 9) / 3) * (swordImage.getHeight() / 3), Graphics.TOP | Graphics.LEFT);
            g.setClip(screenWidth - swordX - swordImage.getWidth(), screenHeight - 30 + 6, swordImage.getWidth(), swordImage.getHeight() / 3);
            drawMirrored(g, swordImage, screenWidth - swordX - swordImage.getWidth(), screenHeight - 30 + 6 - ((frameCounter % 9) / 3) * (swordImage.getHeight() / 3), Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(menuBack, screenWidth >> 1, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(menuIcons[menuIndex], screenWidth >> 1, screenHeight - 30 + 7, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        case 3:
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Hands are hidden while dealing, shuffling and showing the opening line; the played
            // piles are always drawn.
            if (gameState != 2 && gameState != 8 && gameState != 9 && gameState != 7)
            {
                seats[0].drawHand(g);
                seats[1].drawRightPile(g);
                seats[2].drawLeftPile(g);
            }
            for (int i = 0; i < 3; i++)
            {
                seats[i].drawStack(g);
            }
            g.setClip(screenWidth - toolbarImage.getWidth(), screenHeight - toolbarImage.getHeight(), toolbarImage.getWidth(), toolbarImage.getHeight());
            g.drawImage(toolbarImage, screenWidth - toolbarImage.getWidth(), screenHeight - toolbarImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(shopImage, 0, screenHeight - shopImage.getHeight(), 0);
            // Icons of running timed items: items 3 and 4 at the right, item 5 at the left.
            if (itemCounts[3] > 0)
            {
                g.drawImage(itemImages[3], screenWidth - itemImages[3].getWidth() - 4, screenHeight - 32 - 52, Graphics.TOP | Graphics.LEFT);
            }
            if (itemCounts[4] > 0)
            {
                g.drawImage(itemImages[4], screenWidth - itemImages[4].getWidth() - 4, screenHeight - 32 - 29, Graphics.TOP | Graphics.LEFT);
            }
            if (itemCounts[5] > 0)
            {
                g.drawImage(itemImages[5], 2, screenHeight - 32 - 52, Graphics.TOP | Graphics.LEFT);
            }
            switch (gameState)
            {
            case 2:
                // Reveals the player's cards one by one as the deck stack shrinks.
                if (dealTick / dealInterval < seats[0].ranks.size())
                {
                    seats[0].drawRevealed(g, dealTick / dealInterval);
                    drawDeckStack(g, (dealTick / dealInterval + 1) / 3);
                }
                break;
            case 3:
                // An empty pile for seat 1 means it passed, so its pass line (role * 9 + 4) shows
                // instead.
                if (seats[1].stackSuits.size() == 0)
                {
                    drawMessageBox(g, seat1Role, dialogLines[seat1Role * 9 + 4]);
                    break;
                }
                seats[1].drawStack(g);
                seats[1].drawRightPile(g);
                break;
            case 4:
                if (seats[2].stackSuits.size() == 0)
                {
                    drawMessageBox(g, seat2Role, dialogLines[seat2Role * 9 + 4]);
                    break;
                }
                seats[2].drawStack(g);
                seats[2].drawLeftPile(g);
                break;
            case 8:
            {
                String text = "\u6d17  \u724c...";
                // The shuffle text shows for three quarters of animLimit, i.e. 24 frames.
                if (animTimer < animLimit * 3 / 4)
                {
                    drawMessageBox(g, playerRole, text);
                }
                break;
            }
            case 9:
            {
                String text = dialogLines[playerRole * 9];
                if (animTimer < animLimit)
                {
                    drawMessageBox(g, playerRole, text);
                }
                break;
            }
            case 10:
                drawMessageBox(g, playerRole, dialogLines[playerRole * 9 + 4]);
                break;
            case 11:
            {
                // round result
                Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                int boxX = (screenWidth - 146) / 2;
                int boxY = (screenHeight - 150) / 2;
                g.setClip(0, 0, screenWidth, screenHeight);
                switch (resultMode)
                {
                case 0:
                    drawMessageBox(g, playerRole, dialogLines[playerRole * 9 + 8]);
                    break;
                case 1:
                    drawMessageBox(g, playerRole, dialogLines[playerRole * 9 + 7]);
                    break;
                default:
                    break;
                }
                g.setFont(font);
                String s1 = String.valueOf(seats[0].roundScore);
                String s2 = String.valueOf(seats[1].roundScore);
                String s3 = String.valueOf(seats[2].roundScore);
                int width1 = font.stringWidth(s1);
                int width2 = font.stringWidth(s2);
                int width3 = font.stringWidth(s3);
                int height = font.getHeight();
                g.setColor(0);
                g.drawString(s1, boxX + 60 + (50 - width1) / 2, boxY + 38 + (15 - height) / 2, Graphics.TOP | Graphics.LEFT);
                g.drawString(s2, boxX + 60 + (50 - width2) / 2, boxY + 70 + (15 - height) / 2, Graphics.TOP | Graphics.LEFT);
                g.drawString(s3, boxX + 60 + (50 - width3) / 2, boxY + 102 + (15 - height) / 2, Graphics.TOP | Graphics.LEFT);
                // Results panel: each seat's portrait with its round score, the player's centred
                // at y 95.
                drawPanel(g, 0, 70, screenWidth, screenHeight - 70);
                g.drawImage(headImages[playerRole], 20, 75, 0);
                g.setColor(0xffffff);
                g.drawString(s1, screenWidth >> 1, 95, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(headImages[seat1Role], 20, 130, 0);
                g.drawString(s2, 75, 155, 0);
                g.drawImage(headImages[seat2Role], 110, 130, 0);
                g.drawString(s3, 165, 155, 0);
                // paint runs every frame, so scoreDone makes the round count once toward the
                // total.
                if (scoreDone == 0)
                {
                    score = (int) (score + seats[0].roundScore);
                    // story mode unlocks the next character
                    if (modeSelect == 2 && score > levelStep * (unlockedLevel + 1))
                    {
                        // With levelStep 10, a total above 10 at level 0 unlocks level 1, and the
                        // next unlock needs more than 20.
                        unlockedLevel++;
                        if (unlockedLevel > 5)
                        {
                            unlockedLevel = 5;
                        }
                        levelUpPending = true;
                        try
                        {
                            // Deleting and recreating the store puts its single byte in record 1,
                            // where the constructor reads it. A missing store on delete is
                            // ignored.
                            RecordStore.deleteRecordStore("levelddz");
                        }
                        catch (RecordStoreException e)
                        {
                        }
                        try
                        {
                            RecordStore rs = RecordStore.openRecordStore("levelddz", true);
                            byte[] bs = new byte[1];
                            bs[0] = unlockedLevel;
                            rs.addRecord(bs, 0, bs.length);
                            rs.closeRecordStore();
                        }
                        catch (RecordStoreException e)
                        {
                        }
                    }
                    scoreDone = 1;
                }
                g.drawString("\u603b\u5206\u6570\uff1a" + String.valueOf(score), screenWidth >> 1, screenHeight - 23, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 12:
            {
                int speaker;
                // The speaker is the landlord's character.
                if (dealer == 0)
                {
                    speaker = playerRole;
                }
                else if (dealer == 1)
                {
                    speaker = seat1Role;
                }
                else
                {
                    speaker = seat2Role;
                }
                String text = "";
                // Bid line: role * 9 + 1 for 3, + 2 for 2 and + 3 for 1.
                if (bidLevel == 3)
                {
                    text = dialogLines[speaker * 9 + 1];
                }
                else if (bidLevel == 2)
                {
                    text = dialogLines[speaker * 9 + 2];
                }
                else if (bidLevel == 1)
                {
                    text = dialogLines[speaker * 9 + 3];
                }
                if (animTimer < animLimit)
                {
                    drawMessageBox(g, speaker, text);
                    // show the three landlord cards
                    for (int i = 0; i < 3; i++)
                    {
                        // Cards are stored as suit * 100 + rank, so 214 is rank 14 in suit 2.
                        int rank = pendingCards[i] % 100;
                        int suit = pendingCards[i] / 100;
                        int x = 88 + i * 28;
                        g.setClip(x, 160, 25, 32);
                        // Ranks 16 and 17 reuse the columns of ranks 3 and 4; their suit picks the
                        // row.
                        if (rank == 16 || rank == 17)
                        {
                            rank -= 13;
                        }
                        // The clip exposes one 25x32 cell at x, and the sheet is shifted so that
                        // column rank - 3 and row suit land inside it.
                        g.drawImage(cardImage, x - (rank - 3) * 25, 160 - (suit << 5), Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            }
            case 13:
                // Game over: fire opens the results.
                drawMessageBox(g, playerRole, "\u6309<\u4e2d\u952e>\u67e5\u770b\u7ed3\u679c");
                break;
            case 16:
                drawBidBar(g);
                break;
            case 17:
                drawItemPanel(g);
                break;
            default:
                break;
            }
            if (showBonus)
            {
                // bomb animation
                textX++;
                // textX counts animation frames: images 0 to 3 show for three frames each, and at
                // 12 the flag and counter reset.
                if (textX < 3)
                {
                    g.drawImage(bonusImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                    return;
                }
                if (textX < 6)
                {
                    g.drawImage(bonusImages[1], screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                    return;
                }
                if (textX < 9)
                {
                    g.drawImage(bonusImages[2], screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                    return;
                }
                if (textX < 12)
                {
                    g.drawImage(bonusImages[3], screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                    return;
                }
                showBonus = false;
                textX = 0;
                return;
            }
            break;
        case 4:
            return;
        case 5:
            g.setColor(0);
            g.drawString("\u5e2e\u52a9", screenWidth / 2 - 16, 5, 0);
            break;
        case 7:
            drawMainMenu(g);
            return;
        case 10:
        {
            // Sound screen opened from a menu. It draws like screen 98 but handles keys for
            // returning to returnScreen.
            if (soundOffIcon == null)
            {
                soundOffIcon = loadImage("/soundOff.png");
            }
            if (soundOffIcon2 == null)
            {
                soundOffIcon2 = loadImage("/soundOff2.png");
            }
            if (soundOffIcon != null)
            {
                g.drawImage(soundOffIcon, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            // Origin of the volume panel; the bars start 33 px in.
            int soundX0 = (240 - soundOffIcon2.getWidth()) / 2;
            int soundY0 = (320 - soundOffIcon2.getHeight()) / 2;
            if (soundOffIcon2 != null)
            {
                g.drawImage(soundOffIcon2, soundX0, soundY0 - 5, Graphics.TOP | Graphics.LEFT);
            }
            if (soundOffIcon3 == null)
            {
                soundOffIcon3 = loadImage("/soundOff3.png");
            }
            if (soundOffIcon3 != null)
            {
                g.drawImage(soundOffIcon3, 240 - soundOffIcon3.getWidth(), 320 - soundOffIcon3.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(0x00ff00);
            // One bar per 10 of volume, each 9 px further right and 4 px taller: bar i is (i + 1)
            // * 4 px high, bottom-aligned.
            for (int i = 0; i < volumeLevel / 10; i++)
            {
                g.fillRect(soundX0 + 33 + i * 9, soundY0 + 39 - (i << 2), 6, (i + 1) << 2);
            }
            if (keyState[SOFT_RIGHT] > 0)
            {
                clearKeys();
                screenState = returnScreen;
                inputConsumed = false;
                return;
            }
            if (keyState[KEY_LEFT] > 0)
            {
                clearKeys();
                // Volume steps by 10 within 0 to 100 and is applied at once.
                if (volumeLevel != 0)
                {
                    setVolume(volumeLevel -= 10);
                    return;
                }
                break;
            }
            if (keyState[KEY_RIGHT] > 0)
            {
                clearKeys();
                if (volumeLevel != 100)
                {
                    setVolume(volumeLevel += 10);
                    return;
                }
            }
            break;
        }
        case 50:
        {
            int[] headXs = {18, 95, 171};
            g.drawImage(backgroundImage, 0, 0, 0);
            // Fixed portraits of characters 5, 0 and 1 decorate the mode menu.
            g.drawImage(headImages[5], headXs[0], 63, 0);
            g.drawImage(headImages[0], headXs[1], 63, 0);
            g.drawImage(headImages[1], headXs[2], 63, 0);
            String modeDesc;
            if (menuIndex == 0)
            {
                modeDesc = freeModeDesc;
            }
            else
            {
                modeDesc = storyModeDesc;
            }
            g.setColor(0xffffff);
            g.drawString(modeDesc, textX, 211, 0);
            // Scrolls 2 px per frame and restarts at the right edge once the text, estimated as
            // freeModeDesc's length times one wide glyph, is 20 px past the left edge.
            textX -= 2;
            if (textX + freeModeDesc.length() * smallFont.charWidth('\u56fd') < -20)
            {
                textX = screenWidth;
            }
            int swordX = ((screenWidth - menuBack.getWidth()) / 2) - swordImage.getWidth() - 2;
            g.setClip(swordX, screenHeight - 30 + 6, swordImage.getWidth(), swordImage.getHeight() / 3);
            g.drawImage(swordImage, swordX, screenHeight - 30 + 6 - ((frameCounter % 9) / 3) * (swordImage.getHeight() / 3), Graphics.TOP | Graphics.LEFT);
            g.setClip(screenWidth - swordX - swordImage.getWidth(), screenHeight - 30 + 6, swordImage.getWidth(), swordImage.getHeight() / 3);
            drawMirrored(g, swordImage, screenWidth - swordX - swordImage.getWidth(), screenHeight - 30 + 6 - ((frameCounter % 9) / 3) * (swordImage.getHeight() / 3), Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(menuBack, screenWidth >> 1, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(menuIcons[menuIndex], screenWidth >> 1, screenHeight - 30 + 7, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        case 51:
        {
            int[] headXs = {18, 95, 171};
            g.drawImage(backgroundImage, 0, 0, 0);
            // The selected role is in the middle with its neighbours on either side, wrapping
            // between 0 and 5.
            g.drawImage(headImages[menuIndex - 1 < 0 ? 5 : menuIndex - 1], headXs[0], 63, 0);
            g.drawImage(headImages[menuIndex], headXs[1], 63, 0);
            g.drawImage(headImages[menuIndex + 1 > 5 ? 0 : menuIndex + 1], headXs[2], 63, 0);
            String[] roleNames = {"\u4e7e\u9686", "\u548c\u73c5", "\u5218\u5889", "\u7eaa\u6653\u5c9a", "\u6148\u79a7", "\u9999\u5983"};
            // The swords flank a 60-px name area at y 167.
            int swordX = ((screenWidth - 60) / 2) - swordImage.getWidth() - 2;
            g.setClip(swordX, 167, swordImage.getWidth(), swordImage.getHeight() / 3);
            g.drawImage(swordImage, swordX, 167 - ((frameCounter % 9) / 3) * (swordImage.getHeight() / 3), Graphics.TOP | Graphics.LEFT);
            g.setClip(screenWidth - swordX - swordImage.getWidth(), 167, swordImage.getWidth(), swordImage.getHeight() / 3);
            drawMirrored(g, swordImage, screenWidth - swordX - swordImage.getWidth(), 167 - ((frameCounter % 9) / 3) * (swordImage.getHeight() / 3), Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            g.drawString(roleNames[menuIndex], screenWidth >> 1, 161, Graphics.TOP | Graphics.HCENTER);
            String text = roleDescs[menuIndex];
            g.setColor(0xffffff);
            g.drawString(text, textX, 211, 0);
            textX -= 2;
            if (textX + text.length() * smallFont.charWidth('\u56fd') < -20)
            {
                textX = screenWidth;
            }
            g.drawString("\u8bf7\u9009\u62e9\u89d2\u8272", screenWidth / 2, screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        case 52:
        {
            int[] headXs = {18, 95, 171};
            g.drawImage(backgroundImage, 0, 0, 0);
            g.drawImage(headImages[menuIndex - 1 < 0 ? 5 : menuIndex - 1], headXs[0], 63, 0);
            g.drawImage(headImages[menuIndex], headXs[1], 63, 0);
            g.drawImage(headImages[menuIndex + 1 > 5 ? 0 : menuIndex + 1], headXs[2], 63, 0);
            String[] roleNames = {"\u4e7e\u9686", "\u548c\u73c5", "\u5218\u5889", "\u7eaa\u6653\u5c9a", "\u6148\u79a7", "\u9999\u5983"};
            int swordX = ((screenWidth - 60) / 2) - swordImage.getWidth() - 2;
            g.setClip(swordX, 167, swordImage.getWidth(), swordImage.getHeight() / 3);
            g.drawImage(swordImage, swordX, 167 - ((frameCounter % 9) / 3) * (swordImage.getHeight() / 3), Graphics.TOP | Graphics.LEFT);
            g.setClip(screenWidth - swordX - swordImage.getWidth(), 167, swordImage.getWidth(), swordImage.getHeight() / 3);
            drawMirrored(g, swordImage, screenWidth - swordX - swordImage.getWidth(), 167 - ((frameCounter % 9) / 3) * (swordImage.getHeight() / 3), Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            g.drawString(roleNames[menuIndex], screenWidth >> 1, 161, Graphics.TOP | Graphics.HCENTER);
            String text;
            // A locked role shows the lock text instead of its description, and no selection
            // prompt.
            if (unlockedLevel >= menuIndex)
            {
                text = roleDescs[menuIndex];
            }
            else
            {
                text = "\u89d2\u8272\u672a\u5f00\u542f";
            }
            g.setColor(0xffffff);
            g.drawString(text, textX, 211, 0);
            textX -= 2;
            if (textX + text.length() * smallFont.charWidth('\u56fd') < -20)
            {
                textX = screenWidth;
            }
            if (unlockedLevel >= menuIndex)
            {
                g.drawString("\u8bf7\u9009\u62e9\u89d2\u8272", screenWidth / 2, screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            break;
        }
        case 54:
            // Pause screen: the right soft key restores savedScreen and restarts the music.
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(-1);
            g.drawString("\u6682\u505c", 120, 150, Graphics.TOP | Graphics.HCENTER);
            g.drawString("\u8fd4\u56de", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
            if (keyState[SOFT_RIGHT] > 0)
            {
                screenState = savedScreen;
                bgm.play();
                clearKeys();
                return;
            }
            break;
        case 56:
        {
            // Unlock notice naming the character at unlockedLevel.
            g.drawImage(backgroundImage, 0, 0, 0);
            g.setColor(0xffffff);
            g.drawString("\u7a81\u56f4\u6210\u529f!", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
            String[] roleNames = {"\u4e7e\u9686", "\u548c\u73c5", "\u5218\u5889", "\u7eaa\u6653\u5c9a", "\u6148\u79a7", "\u9999\u5983"};
            g.drawString("\u89d2\u8272" + roleNames[unlockedLevel] + "\u5df2\u5f00\u542f\uff01", screenWidth >> 1, (screenHeight >> 1) + 25, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        case 98:
        {
            // Sound setup after the logos: the first frame starts a new player at volume 0. Left
            // and right change the volume, and the left soft key loads the intro images and moves
            // to cover screen 200.
            if (!soundMenuLoaded)
            {
                soundMenuLoaded = true;
                bgm = new MidiPlayer("/1.mid");
                bgm.play();
                setVolume(0);
            }
            if (soundOffIcon == null)
            {
                soundOffIcon = loadImage("/soundOff.png");
            }
            if (soundOffIcon2 == null)
            {
                soundOffIcon2 = loadImage("/soundOff2.png");
            }
            if (soundOffIcon != null)
            {
                g.drawImage(soundOffIcon, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            int soundX0 = (240 - soundOffIcon2.getWidth()) / 2;
            int soundY0 = (320 - soundOffIcon2.getHeight()) / 2;
            if (soundOffIcon2 != null)
            {
                g.drawImage(soundOffIcon2, soundX0, soundY0 - 5, Graphics.TOP | Graphics.LEFT);
            }
            if (soundOffIcon3 == null)
            {
                soundOffIcon3 = loadImage("/soundOff3.png");
            }
            if (soundOffIcon3 != null)
            {
                g.drawImage(soundOffIcon3, 0, 320 - soundOffIcon3.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(0x00ff00);
            for (int i = 0; i < volumeLevel / 10; i++)
            {
                g.fillRect(soundX0 + 33 + i * 9, soundY0 + 39 - (i << 2), 6, (i + 1) << 2);
            }
            if (keyState[SOFT_LEFT] > 0)
            {
                clearKeys();
                introImages = new Image[9];
                for (int i = 0; i < introImages.length; i++)
                {
                    introImages[i] = loadImage("/" + (i + 1) + ".png");
                }
                screenState = 200;
                return;
            }
            if (keyState[KEY_LEFT] > 0)
            {
                clearKeys();
                if (volumeLevel != 0)
                {
                    setVolume(volumeLevel -= 10);
                    return;
                }
                break;
            }
            if (keyState[KEY_RIGHT] > 0)
            {
                clearKeys();
                if (volumeLevel != 100)
                {
                    setVolume(volumeLevel += 10);
                    return;
                }
            }
            break;
        }
        case 100:
            // Ten-row table from saveData, 15 px per row.
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setFont(smallFont);
            g.drawString("\u82f1\u96c4\u699c", screenWidth / 2, 16, Graphics.TOP | Graphics.HCENTER);
            g.setColor(255, 255, 255);
            for (int i = 0; i < highScores.length; i++)
            {
                g.drawString(Integer.toString(i + 1), 15, 30 + i * 15, 0);
                g.drawString(highScoreNames[i], 40, 30 + i * 15, 0);
                g.drawString(Integer.toString(highScores[i]) + " \u5206", 125, 30 + i * 15, 0);
            }
            g.drawString("\u8fd4\u56de", screenWidth - 32, screenHeight - 22, 0);
            return;
        case 101:
            // High score screen, drawn by drawHighScores over the shared background.
            if (soundOffIcon == null)
            {
                soundOffIcon = loadImage("/soundOff.png");
            }
            if (soundOffIcon != null)
            {
                g.drawImage(soundOffIcon, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            if (soundOffIcon3 == null)
            {
                soundOffIcon3 = loadImage("/soundOff3.png");
            }
            if (soundOffIcon3 != null)
            {
                g.drawImage(soundOffIcon3, 240 - soundOffIcon3.getWidth(), 320 - soundOffIcon3.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            g.setFont(smallFont);
            g.setColor(255, 255, 255);
            drawHighScores(g);
            return;
        case 103:
            shopDraw(g);
            return;
        case 104:
        {
            if (soundOffIcon == null)
            {
                soundOffIcon = loadImage("/soundOff.png");
            }
            if (soundOffIcon != null)
            {
                g.drawImage(soundOffIcon, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            if (soundOffIcon3 == null)
            {
                soundOffIcon3 = loadImage("/soundOff3.png");
            }
            if (soundOffIcon3 != null)
            {
                g.drawImage(soundOffIcon3, 240 - soundOffIcon3.getWidth(), 320 - soundOffIcon3.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            g.setFont(smallFont);
            g.setColor(0xffffff);
            // Lines are spaced by the font height and clipped between y 26 and 26 px above the
            // bottom.
            int textLineHeight = mediumFont.getHeight();
            g.drawString("\u6e38\u620f\u5e2e\u52a9", screenWidth / 2, 1, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            g.setClip(0, 26, screenWidth, screenHeight - 52);
            for (int i = 0; i < helpLines.length; i++)
            {
                g.drawString(helpLines[i], 2, helpScrollY + i * textLineHeight, 0);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            return;
        }
        case 105:
            backgroundImage = null;
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(spareImage, screenWidth - spareImage.getWidth() - 4, screenHeight - spareImage.getHeight() - 3, Graphics.TOP | Graphics.LEFT);
            return;
        case 107:
            // About screen. aboutText is split again each frame, which also sets lineCount for the
            // scroll limit.
            if (soundOffIcon == null)
            {
                soundOffIcon = loadImage("/soundOff.png");
            }
            if (soundOffIcon != null)
            {
                g.drawImage(soundOffIcon, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            if (soundOffIcon3 == null)
            {
                soundOffIcon3 = loadImage("/soundOff3.png");
            }
            if (soundOffIcon3 != null)
            {
                g.drawImage(soundOffIcon3, 240 - soundOffIcon3.getWidth(), 320 - soundOffIcon3.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            g.setFont(smallFont);
            g.setColor(0xffffff);
            drawTextLinesTop(g, 240, 320, splitLines(aboutText, 220, smallFont, '\n'));
            return;
        case 108:
            // Purchase confirm: item name, price and the two soft-key labels.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0);
            g.setFont(mediumFont);
            g.setColor(0xffffff);
            g.drawString(shopItemName, screenWidth / 2, screenHeight / 2 - 25, Graphics.TOP | Graphics.HCENTER);
            g.drawString("\u9700\u8981" + shopPrice + "\u5206", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
            g.drawString("\u786e\u5b9a\u8d2d\u4e70\u5417?", screenWidth / 2, screenHeight / 2 + 25, Graphics.TOP | Graphics.HCENTER);
            g.drawString("\u786e\u5b9a", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("\u8fd4\u56de", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        case 109:
            // Purchase success notice.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffffff);
            g.setFont(mediumFont);
            g.drawString("\u606d\u559c\u8d2d\u4e70\u6210\u529f", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
            g.drawString("\u8fd4\u56de", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        case 111:
        {
            // scrolling intro text with wipe in and out
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setFont(smallFont);
            int textLineHeight = mediumFont.getHeight();
            g.setColor(255, 255, 255);
            g.setClip(0, 0, screenWidth, screenHeight - 25);
            for (int i = 0; i < helpLines.length; i++)
            {
                drawOutlinedText(g, helpLines[i], screenWidth >> 1, helpScrollY + i * textLineHeight, Graphics.TOP | Graphics.HCENTER, 0, 0xffffff);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            drawOutlinedText(g, "\u8df3\u8fc7", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT, 0, 0xffffff);
            // 2 px per frame. Once the last line has passed above the top, the closing wipe
            // begins.
            helpScrollY -= 2;
            if (helpScrollY < -helpLines.length * textLineHeight)
            {
                creditsState = 2;
            }
            // While creditsState is 0, the opening wipe runs each frame; when it reports done, the
            // state becomes 1.
            if (creditsState == 0 && drawWipe(g, true))
            {
                break;
            }
            if (creditsState == 0)
            {
                creditsState = 1;
            }
            // State 2 runs the closing wipe. When it ends, the mode menu images load and screen 50
            // starts.
            if (creditsState == 2 && !drawWipe(g, false))
            {
                creditsState = 0;
                loadStageImages(2);
                textX = screenWidth;
                menuIndex = 0;
                screenState = 50;
                return;
            }
            break;
        }
        case 150:
            // Portal prompt: the keys are handled in run.
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            if (exitImage == null)
            {
                try
                {
                    exitImage = Image.createImage("/logo/exit.png");
                }
                catch (Exception e)
                {
                }
            }
            if (exitImage != null)
            {
                g.drawImage(exitImage, 120, (320 - exitImage.getHeight()) >> 1, Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(-1);
            drawTextLinesBottom(g, 240, 320, splitLines("\u60a8\u786e\u5b9a\u8981\u8bbf\u95ee\u6e38\u620f\u9891\u9053\n\u5e76\u9000\u51fa\u6e38\u620f\u5417?", 220, smallFont, '\n'));
            g.drawString("\u786e\u5b9a", 2, 315, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("\u8fd4\u56de", 238, 315, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        case 151:
            // Exit confirm: the keys are handled in run.
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(-1);
            g.drawString("\u662f\u5426\u9000\u51fa\uff1f", 120, 160, Graphics.TOP | Graphics.HCENTER);
            g.drawString("\u786e\u5b9a", 5, 290, 0);
            g.drawString("\u8fd4\u56de", 235, 290, Graphics.TOP | Graphics.RIGHT);
            return;
        case 152:
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            if (exitImage == null)
            {
                try
                {
                    exitImage = Image.createImage("/logo/exit.png");
                }
                catch (Exception e)
                {
                }
            }
            if (exitImage != null)
            {
                g.drawImage(exitImage, 120, (320 - exitImage.getHeight()) >> 1, Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(-1);
            drawTextLinesBottom(g, 240, 320, splitLines("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\n\u5c3d\u5728\u6e38\u620f\u9891\u9053\nwap.portal.example", 220, smallFont, '\n'));
            g.drawString("\u786e\u5b9a", 2, 315, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("\u9000\u51fa", 238, 315, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        case 153:
            // Return-to-title confirm from the in-game menu. The right soft key goes back to the
            // menu; the left ends the session, files the score, saves the items, and goes to name
            // entry or the title menu.
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(-1);
            g.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", 120, 160, Graphics.TOP | Graphics.HCENTER);
            g.drawString("\u662f", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("\u5426", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
            if (keyState[SOFT_RIGHT] > 0)
            {
                screenState = 7;
            }
            if (keyState[SOFT_LEFT] > 0)
            {
                dealTick = 0;
                menuIndex = 0;
                for (int i = 0; i < menuIcons.length; i++)
                {
                    menuIcons[i] = null;
                }
                cursorImage = null;
                menuBack = null;

                // insert the score into the top five if it qualifies
                int i = 0;
                // Finds the first row scoring below the total; rows from there down shift one
                // place and row 4 drops out. With 50, 40, 30, 20, 10 and a total of 35, i is 2,
                // rows 2 and 3 move to 3 and 4, and 35 goes into row 2.
                while (i < 5)
                {
                    // An equal score ranks above the new total, and a total not above any of the
                    // five adds no entry.
                    if (topScores[i] >= score)
                    {
                        i++;
                        continue;
                    }
                    nameEntry = true;
                    // Each branch shifts rows i to 3 down one place together with their letters;
                    // row 4 needs no shift.
                    if (i == 0)
                    {
                        topScores[4] = topScores[3];
                        for (int j = 0; j < 3; j++)
                        {
                            topNames[j][4] = topNames[j][3];
                        }
                        topScores[3] = topScores[2];
                        for (int j = 0; j < 3; j++)
                        {
                            topNames[j][3] = topNames[j][2];
                        }
                        topScores[2] = topScores[1];
                        for (int j = 0; j < 3; j++)
                        {
                            topNames[j][2] = topNames[j][1];
                        }
                        topScores[1] = topScores[0];
                        for (int j = 0; j < 3; j++)
                        {
                            topNames[j][1] = topNames[j][0];
                        }
                    }
                    else if (i == 1)
                    {
                        topScores[4] = topScores[3];
                        for (int j = 0; j < 3; j++)
                        {
                            topNames[j][4] = topNames[j][3];
                        }
                        topScores[3] = topScores[2];
                        for (int j = 0; j < 3; j++)
                        {
                            topNames[j][3] = topNames[j][2];
                        }
                        topScores[2] = topScores[1];
                        for (int j = 0; j < 3; j++)
                        {
                            topNames[j][2] = topNames[j][1];
                        }
                    }
                    else if (i == 2)
                    {
                        topScores[4] = topScores[3];
                        for (int j = 0; j < 3; j++)
                        {
                            topNames[j][4] = topNames[j][3];
                        }
                        topScores[3] = topScores[2];
                        for (int j = 0; j < 3; j++)
                        {
                            topNames[j][3] = topNames[j][2];
                        }
                    }
                    else if (i == 3)
                    {
                        topScores[4] = topScores[3];
                        for (int j = 0; j < 3; j++)
                        {
                            topNames[j][4] = topNames[j][3];
                        }
                    }
                    topScores[i] = score;
                    entryRow = i;
                    break;
                }
                // The total is spent once filed, which also empties the shop's currency.
                score = 0;
                // Copies every item slot, including theme slot 6, into the save table.
                for (int j = 0; j < saveData.scores.length; j++)
                {
                    saveData.counts[j] = itemCounts[j];
                }
                // store each entry as loadHighScores reads it: score, name, item count
                try
                {
                    // The store is deleted and rewritten in order, so record j + 1 holds slot j,
                    // matching loadHighScores.
                    SaveData.deleteStore();
                    saveData.store = RecordStore.openRecordStore("dizhu3", true);
                    for (int j = 0; j < saveData.scores.length; j++)
                    {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(baos);
                        dos.writeInt(saveData.scores[j]);
                        dos.writeUTF(saveData.names[j]);
                        dos.writeInt(saveData.counts[j]);
                        byte[] bs = baos.toByteArray();
                        saveData.store.addRecord(bs, 0, bs.length);
                        baos.close();
                        dos.close();
                    }
                    saveData.store.closeRecordStore();
                    saveData.store = null;
                    System.gc();
                }
                catch (Exception e)
                {
                    System.out.println(e.toString());
                    System.out.println("update1");
                }
                // A new entry goes to the name screen first; otherwise the title menu returns.
                if (nameEntry)
                {
                    screenState = 101;
                }
                else
                {
                    restoreHome();
                    screenState = 2;
                }
            }
            clearKeys();
            return;
        case 154:
            // Same layout as 152; the keys are handled in run.
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            if (exitImage == null)
            {
                try
                {
                    exitImage = Image.createImage("/logo/exit.png");
                }
                catch (Exception e)
                {
                }
            }
            if (exitImage != null)
            {
                g.drawImage(exitImage, 120, (320 - exitImage.getHeight()) >> 1, Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(-1);
            drawTextLinesBottom(g, 240, 320, splitLines("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\n\u5c3d\u5728\u6e38\u620f\u9891\u9053\nwap.portal.example", 220, smallFont, '\n'));
            g.drawString("\u786e\u5b9a", 2, 315, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("\u9000\u51fa", 238, 315, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        case 200:
            // Cover screen. Stage 1 shows the blinking prompt after five frames, and any key in
            // KEY_PRESSED state frees the intro images and starts loading (screen 0).
            g.drawImage(coverImage, 0, 0, 0);
            switch (splashStage)
            {
            case 0:
                splashTimer++;
                return;
            case 1:
                splashTimer++;
                g.setColor(0xffffff);
                if (splashTimer > 5)
                {
                    if (splashTimer % 10 > 4)
                    {
                        g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed...", screenWidth >> 1, screenHeight - 35, Graphics.TOP | Graphics.HCENTER);
                    }
                    boolean splashKey = false;
                    for (int i = 0; i < keyState.length; i++)
                    {
                        if (keyState[i] == KEY_PRESSED)
                        {
                            splashKey = true;
                            break;
                        }
                    }
                    if (splashKey)
                    {
                        clearKeys();
                        introImages = null;
                        System.gc();
                        screenState = 0;
                    }
                    return;
                }
                return;
            case 2:
                return;
            default:
                return;
            }
        default:
            break;
        }
    }

    /**
     * Starts run on a new thread, kept in the static gameThread.
     */
    public final void startThread()
    {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Draws the bid bar under the player's portrait. bidButtonsImage holds four highlighted button
     * cells 25 px apart, and the clip exposes only the cursor's cell.
     */
    private void drawBidBar(Graphics g)
    {
        // The bar is centred under seat 0's figure, assuming a 100-px bar.
        Image player = playerImages[playerRole];
        int playerWidth = player.getWidth();
        int playerHeight = player.getHeight();
        String[] menuItems = {"3\u5206", "2\u5206", "1\u5206", "\u4e0d\u53eb"};
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(bidBarImage, tableX + (playerWidth - 100) / 2, tableY + playerHeight, Graphics.TOP | Graphics.LEFT);
        // Loops one past the four items so cursorIndex 4 is covered too, although bidButtonsImage
        // has only four cells.
        for (int i = 0; i < menuItems.length + 1; i++)
        {
            if (i == cursorIndex)
            {
                // The clip moves one quarter of the sheet width per index while the sheet stays at
                // the bar start, so only the highlighted button under the cursor shows.
                g.setClip(tableX + (playerWidth - 100) / 2 + bidButtonsImage.getWidth() / 4 * i + 2, tableY + playerHeight + 5, bidButtonsImage.getWidth() / 4, bidButtonsImage.getHeight());
                g.drawImage(bidButtonsImage, tableX + (playerWidth - 100) / 2 + 2, tableY + playerHeight + 5, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws the text four times in black, offset 1 px up, down, left and right, then in white on
     * top, giving an outline.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int outlineColor, int fillColor)
    {
        g.setColor(0x000000);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(0xffffff);
        g.drawString(text, x, y, anchor);
    }

    /* dialog box: head on the left, text on the right */
    private void drawMessageBox(Graphics g, int role, String text)
    {
        // Box of the message: a panel with the portrait on the left and the text panel on the
        // right, 85 px high.
        Image headImage = headImages[role];
        drawPanel(g, 65, 0, screenWidth - 65, 85);
        drawPanel(g, 0, 0, 65, 85);
        g.drawImage(headImage, 32, 20, Graphics.TOP | Graphics.HCENTER);
        // Breaks lines at the width (80 px short of the screen) or at '|'. The result replaces
        // helpLines, the same field the help and intro screens draw.
        helpLines = splitLines(text, screenWidth - 80, mediumFont, '|');
        tipTimer--;
        g.setColor(0xffffff);
        for (int j = 0; j < helpLines.length; j++)
        {
            // Lines start 72 px in, spaced by lineHeight.
            g.drawString(helpLines[j], 72, 5 + j * lineHeight, 0);
        }
    }

    /**
     * Framed panel: five nested fills, then the corner image drawn at each corner, turned with the
     * Sprite transforms MIRROR, ROT270 and ROT180.
     */
    private void drawPanel(Graphics g, int x, int y, int w, int h)
    {
        // Rings 1 px wide are filled from the outside in; the innermost fill is the panel body.
        g.setFont(smallFont);
        g.setColor(0);
        g.fillRect(x, y, w, h);
        g.setColor(9211788);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(5923423);
        g.fillRect(x + 3, y + 3, w - 6, h - 6);
        g.setColor(5905701);
        g.fillRect(x + 4, y + 4, w - 8, h - 8);
        g.drawImage(panelImage, x, y, 0);
        drawMirrored(g, panelImage, x + w, y, Graphics.TOP | Graphics.RIGHT);
        g.drawRegion(panelImage, 0, 0, panelImage.getWidth(), panelImage.getHeight(), Sprite.TRANS_ROT270, x, y + h, Graphics.BOTTOM | Graphics.LEFT);
        g.drawRegion(panelImage, 0, 0, panelImage.getWidth(), panelImage.getHeight(), Sprite.TRANS_ROT180, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /* draws the image mirrored horizontally */
    private static void drawMirrored(Graphics g, Image image, int x, int y, int anchor)
    {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
    }

    /**
     * Normalises a device key code. The absolute value comes first; game-action directions become
     * -1 to -4; a few raw codes become fire and the soft keys; and the listed codes map onto the
     * keypad digit codes.
     */
    private int mapKeyCode(int code)
    {
        // A negative soft-key code becomes positive here (-6 becomes 6), and the second switch
        // turns it back into -6.
        mappedKey = Math.abs(code);
        int keyCode = mappedKey;
        try
        {
            // The MIDP game actions map to the negative direction codes. getGameAction may throw
            // for unknown codes; the raw value is kept then.
            switch (this.getGameAction(code))
            {
            case UP:
                mappedKey = -1;
                break;
            case LEFT:
                mappedKey = -3;
                break;
            case RIGHT:
                mappedKey = -4;
                break;
            case DOWN:
                mappedKey = -2;
                break;
            default:
                break;
            }
        }
        catch (Exception e)
        {
        }
        // Raw 5, 8 and 20 become fire (-5), 6 and 21 the left soft key (-6), and 7 and 22 the
        // right soft key (-7).
        switch (mappedKey)
        {
        case 5:
        case 8:
        case 20:
            mappedKey = -5;
            break;
        case 6:
        case 21:
            mappedKey = -6;
            break;
        case 7:
        case 22:
            mappedKey = -7;
            break;
        default:
            break;
        }
        // Runs last, on the original absolute code, so it overrides the earlier steps. Codes 98 to
        // 121 listed here map onto 35, 42 and 48 to 57; for example, 116 becomes 50.
        switch (keyCode)
        {
        case 106:
        case 35:
            mappedKey = 35;
            break;
        case 117:
        case 42:
            mappedKey = 42;
            break;
        case 109:
        case 48:
            mappedKey = 48;
            break;
        case 114:
        case 49:
            mappedKey = 49;
            break;
        case 116:
        case 50:
            mappedKey = 50;
            break;
        case 121:
        case 51:
            mappedKey = 51;
            break;
        case 102:
        case 52:
            mappedKey = 52;
            break;
        case 103:
        case 53:
            mappedKey = 53;
            break;
        case 104:
        case 54:
            mappedKey = 54;
            break;
        case 118:
        case 55:
            mappedKey = 55;
            break;
        case 98:
        case 56:
            mappedKey = 56;
            break;
        case 110:
        case 57:
            mappedKey = 57;
            break;
        default:
            break;
        }
        return mappedKey;
    }

    /**
     * Sets the slot for the mapped code to KEY_PRESSED. Codes 48 to 57 are MIDP's KEY_NUM0 to
     * KEY_NUM9, and 35 and 42 are KEY_POUND and KEY_STAR; keys 2, 4, 6 and 8 double as the
     * directions and 5 as fire.
     */
    public final void keyPressed(int keyCode)
    {
        int code = mapKeyCode(keyCode);
        int key = -1;
        switch (code)
        {
        case -7:
            key = SOFT_RIGHT;
            break;
        case -6:
            key = SOFT_LEFT;
            break;
        case -5:
        case 53:
            key = KEY_FIRE;
            break;
        case -4:
        case 54:
            key = KEY_RIGHT;
            break;
        case -3:
        case 52:
            key = KEY_LEFT;
            break;
        case -2:
        case 56:
            key = KEY_DOWN;
            break;
        case -1:
        case 50:
            key = KEY_UP;
            break;
        case 35:
            key = 17;
            break;
        case 42:
            key = 18;
            break;
        case 48:
            key = 5;
            break;
        case 49:
            key = 8;
            break;
        case 51:
            key = KEY_NUM3;
            break;
        case 55:
            key = 9;
            break;
        case 57:
            key = 7;
            break;
        default:
            break;
        }
        if (key != -1)
        {
            // Unmapped codes change nothing. A set slot stays set until a handler or a key release
            // calls clearKeys.
            keyState[key] = KEY_PRESSED;
        }
    }

    /**
     * Empties all three hands and their grouping vectors, reshuffles and deals, then starts a
     * round at the shuffle phase (gameState 8) on table screen 3. Exceptions are printed, and
     * textX is reset either way.
     */
    private void resetGame()
    {
        try
        {
            for (int i = 0; i < 3; i++)
            {
                seats[i].ranks.removeAllElements();
                seats[i].suits.removeAllElements();
                for (int j = 0; j < seats[i].ranksByCount.length; j++)
                {
                    seats[i].ranksByCount[j] = new Vector();
                }
                for (int j = 0; j < seats[i].singleRuns.length; j++)
                {
                    seats[i].singleRuns[j] = new Vector();
                }
                for (int j = 0; j < seats[i].pairRuns.length; j++)
                {
                    seats[i].pairRuns[j] = new Vector();
                }
                for (int j = 0; j < seats[i].tripleRuns.length; j++)
                {
                    seats[i].tripleRuns[j] = new Vector();
                }
                seats[i].marked.removeAllElements();
                seats[i].stack.removeAllElements();
                seats[i].stackSuits.removeAllElements();
                seats[i].extras.removeAllElements();
                seats[i].bid = -1;
                // The hover starts at position 17, counted from 1.
                seats[i].hoverIndex = 17;
            }
            // Items last one round: a new deal clears the selection.
            selectedItem = -1;

            VectorInts.shuffleDeck();
            VectorInts.dealTo(1);
            VectorInts.dealTo(2);
            VectorInts.sortSeat(seats[0]);
            resultMode = 0;
            dealer = -1;
            activeSeat = -1;
            lastSeat = -1;
            cursorIndex = 0;
            lastHand = new PatternSpec(0, 0, 0);
            winnerSeat = -1;
            bidLevel = 0;
            multiplier = 1;
            screenState = 3;
            gameState = 8;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The bomb animation and the scrolling text start from 0.
        textX = 0;
    }

    /**
     * Maps the released code like keyPressed. A recognised key clears every slot, so a held key
     * acts until it is released or handled.
     */
    public final void keyReleased(int keyCode)
    {
        int code = mapKeyCode(keyCode);
        int key = -1;
        switch (code)
        {
        case -7:
            key = SOFT_RIGHT;
            break;
        case -6:
            key = SOFT_LEFT;
            break;
        case -5:
            key = KEY_FIRE;
            break;
        case -4:
            key = KEY_RIGHT;
            break;
        case -3:
            key = KEY_LEFT;
            break;
        case -2:
            key = KEY_DOWN;
            break;
        case -1:
            key = KEY_UP;
            break;
        case 35:
            key = 17;
            break;
        case 42:
            key = 18;
            break;
        case 48:
            key = 5;
            break;
        case 49:
            key = 8;
            break;
        case 50:
            key = 10;
            break;
        case 51:
            key = KEY_NUM3;
            break;
        case 52:
            key = 12;
            break;
        case 53:
            key = 14;
            break;
        case 54:
            key = 13;
            break;
        case 55:
            key = 9;
            break;
        case 56:
            key = 11;
            break;
        case 57:
            key = 7;
            break;
        default:
            break;
        }
        if (key != -1)
        {
            clearKeys();
        }
    }

    /**
     * Zeroes all 19 slots of both arrays. Handlers call it after acting so each press is handled
     * once.
     */
    static void clearKeys()
    {
        for (int i = 0; i < 19; i++)
        {
            keyState[i] = 0;
            keyStatePrev[i] = 0;
        }
    }

    /**
     * On failure, prints the error and returns a blank 2x2 image, so callers never get null and
     * drawing goes on.
     */
    private static Image loadImage(String filename)
    {
        try
        {
            return Image.createImage(filename);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return Image.createImage(2, 2);
        }
    }

    /**
     * MIDP calls this when the canvas leaves the screen. The game moves to pause screen 54 and
     * remembers the screen to restore, unless it is already paused.
     */
    protected final void hideNotify()
    {
        if (screenState != 54)
        {
            savedScreen = screenState;
            screenState = 54;
            if (volumeLevel != 0)
            {
                bgm.pause();
            }
        }
    }

    /**
     * Shop screen: a description panel on top, nine rows 20 px apart from y 80 with the selected
     * row white and the others grey, and an animated cursor.
     */
    private void shopDraw(Graphics g)
    {
        drawPanel(g, 0, 0, screenWidth, 73);
        g.setColor(0xffffff);
        g.setFont(smallFont);
        for (int i = 0; i < shopNames.length; i++)
        {
            if (i == shopIndex)
            {
                g.setFont(smallFont);
                g.drawString(shopNames[i], 71, shopItemY + i * shopItemGap, Graphics.TOP | Graphics.LEFT);
                g.drawImage(itemImages[i], 41, shopItemY + i * shopItemGap, Graphics.TOP | Graphics.LEFT);
                g.setFont(smallFont);
                String itemStr = shopDescs[i];
                // For a running timed item, the description is replaced by an in-use notice, using
                // the same test that blocks the purchase.
                if (i > 2 && i < 6 && ((itemCounts[3] > 0 && itemUsed[3] > 1 && shopIndex == 3)
                        || (itemCounts[4] > 0 && itemUsed[4] > 1 && shopIndex == 4)
                        || (itemCounts[5] > 0 && itemUsed[5] > 1 && shopIndex == 5)))
                {
                    itemStr = "\u5f53\u524d\u6b64\u795e\u5668\u5df2\u5728\u4f7f\u7528\u4e2d\uff0c\u4e0d\u80fd\u91cd\u590d\u8d2d\u4e70\uff01";
                }
                // The description is wrapped to 200 px and drawn inside the top panel.
                Vector v = wrapTextToWidth(itemStr, mediumFont, 200, "");
                for (int j = 0; j < v.size(); j++)
                {
                    g.drawString((String) v.elementAt(j), 10, 3 + lineHeight * j, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        g.setFont(smallFont);
        for (int i = 0; i < shopNames.length; i++)
        {
            if (i != shopIndex)
            {
                g.setColor(10197915);
                g.drawString(shopNames[i], 71, shopItemY + i * shopItemGap, Graphics.TOP | Graphics.LEFT);
                g.drawImage(itemImages[i], 41, shopItemY + i * shopItemGap, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setFont(smallFont);
        // Cursor at x 131 and y 85 + 20 * shopCursor, showing one of its three frames.
        g.setClip(131, 85 + 20 * shopCursor, cursorImage.getWidth() / 3, cursorImage.getHeight());
        g.drawImage(cursorImage, 131 - ((frameCounter % 9) / 3) * (cursorImage.getWidth() / 3), 85 + shopItemGap * shopCursor, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.drawString("\u786e\u5b9a", 5, screenHeight - 20, 0);
        g.drawString("\u8fd4\u56de", screenWidth - 5, screenHeight - 20, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * In-game menu: four plates stacked from a top that centres five plate heights. A 30-px plate
     * gives rows 35 px apart starting at (320 - 175) / 2 = 72.
     */
    private void drawMainMenu(Graphics g)
    {
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        int itemHeight = 5 + menuBack.getHeight();
        int startY = (screenHeight - itemHeight * 5) / 2;
        for (int i = 0; i < 4; i++)
        {
            g.drawImage(menuBack, screenWidth >> 1, startY + i * itemHeight, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(menuIcons[i], screenWidth >> 1, startY + 6 + i * itemHeight, Graphics.TOP | Graphics.HCENTER);
        }
        // The cursor sits 10 px right of the plate on the selected row.
        g.setClip(screenWidth - (screenWidth - menuBack.getWidth()) / 2 + 10, startY + mainMenuIndex * itemHeight + 5, cursorImage.getWidth() / 3, cursorImage.getHeight());
        g.drawImage(cursorImage, screenWidth - (screenWidth - menuBack.getWidth()) / 2 + 10 - ((frameCounter % 9) / 3) * (cursorImage.getWidth() / 3), startY + mainMenuIndex * itemHeight + 5, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Item panel over a black screen: three items with their counts, the selected one highlighted
     * with a cursor and its description below. A bottom-left label appears when the selected item
     * has a positive count.
     */
    private void drawItemPanel(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(smallFont);
        drawPanel(g, 0, 0, screenWidth, 90);
        g.setColor(251, 239, 176);
        for (int i = 0; i < itemNames.length; i++)
        {
            if (i == itemIndex)
            {
                g.drawString(itemNames[i], 43, 18 + i * 20, Graphics.TOP | Graphics.LEFT);
                g.drawString(Integer.toString(itemCounts[i]), 158, 18 + i * 20, Graphics.TOP | Graphics.LEFT);
                g.drawImage(itemImages[i], 18, 18 + i * 20, Graphics.TOP | Graphics.LEFT);
                // The cursor strip uses 20-px frames, placed 7 px below the row text.
                g.setClip(145, 25 + 20 * itemIndex, 20, 20);
                g.drawImage(cursorImage, 145 - ((frameCounter % 9) / 3) * 20, 25 + shopItemGap * itemIndex, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);
                if (itemCounts[i] > 0)
                {
                    g.setColor(194, 192, 184);
                    g.drawString("\u4f7f\u7528", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    g.setColor(251, 239, 176);
                }
                g.setFont(smallFont);
                helpLines = splitLines(itemDescs[i], screenWidth - 16, mediumFont, '\n');
                for (int j = 0; j < helpLines.length; j++)
                {
                    g.drawString(helpLines[j], 2, 98 + j * lineHeight, 0);
                }
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < itemNames.length; i++)
        {
            if (i != itemIndex)
            {
                g.setColor(194, 192, 184);
                g.drawString(itemNames[i], 43, 18 + i * 20, Graphics.TOP | Graphics.LEFT);
                g.drawString(Integer.toString(itemCounts[i]), 158, 18 + i * 20, Graphics.TOP | Graphics.LEFT);
                g.drawImage(itemImages[i], 18, 18 + i * 20, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.drawString("\u8fd4\u56de", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * In-game menu logic: up or left and down or right wrap over four items, and the right soft
     * key resumes the saved phase. Item 0 resumes and frees the menu images, 1 opens help, 2 opens
     * sound (both return to 7), and 3 opens return-to-title confirm 153.
     */
    private void updateMainMenu()
    {
        if (keyState[KEY_UP] <= 0 && keyState[KEY_LEFT] <= 0)
        {
            if (keyState[KEY_DOWN] > 0 || keyState[KEY_RIGHT] > 0)
            {
                mainMenuIndex++;
                clearKeys();
            }
        }
        else
        {
            mainMenuIndex--;
            clearKeys();
        }

        mainMenuIndex = (mainMenuIndex < 0) ? 3 : mainMenuIndex;
        mainMenuIndex = (mainMenuIndex > 3) ? 0 : mainMenuIndex;
        if (keyState[SOFT_RIGHT] > 0)
        {
            screenState = 3;
            gameState = returnState;
        }
        if (keyState[KEY_FIRE] > 0 || keyState[SOFT_LEFT] > 0)
        {
            inputConsumed = false;
            switch (mainMenuIndex)
            {
            case 0:
                for (int i = 0; i < menuIcons.length; i++)
                {
                    menuIcons[i] = null;
                }
                cursorImage = null;
                menuBack = null;
                screenState = 3;
                gameState = returnState;
                break;
            case 1:
                helpLines = splitLines("\u5de6\u8f6f\u952e\uff1a\u6e38\u620f\u83dc\u5355\uff1b\u53f3\u8f6f\u952e\uff1a\u6e38\u620f\u6682\u505c\n[\u6e38\u620f\u73a9\u6cd5]\n\u8be5\u6e38\u620f\u7531\u4e09\u4eba\u73a9\u4e00\u526f\u724c,\u5730\u4e3b\u4e3a\u4e00\u65b9,\u5176\u4f59\u4e24\u5bb6\u4e3a\u53e6\u4e00\u65b9,\u53cc\u65b9\u5bf9\u6218,\u5148\u51fa\u5b8c\u624b\u4e2d\u724c\u7684\u4e00\u65b9\u80dc.\u6bcf\u8f6e\u90fd\u7531\u73a9\u5bb6\u5148\u53eb\u5206,\u6bcf\u4eba\u53ea\u80fd\u53eb\u4e00\u6b21,\u53eb\u724c\u65f6\u53ef\u4ee5\u53eb1\u5206,2\u52063\u5206\u4e0d\u53eb.\n[\u6309\u952e\u63a7\u5236]\n\u65b9\u5411\u952e\u4e0a:\u62bd\u51fa\u9009\u5b9a\u7684\u724c;\n\u65b9\u5411\u952e\u4e0b:\u653e\u56de\u9009\u5b9a\u7684\u724c;\n\u65b9\u5411\u952e\u5de6/\u53f3:\u9009\u62e9\u8981\u51fa\u7684\u724c;\n\u4e2d\u95f4\u952e:\u51fa\u724c;",
                        screenWidth - 5, mediumFont, '\n');
                helpScrollY = 26;
                returnScreen = 7;
                screenState = 104;
                break;
            case 2:
                returnScreen = 7;
                screenState = 10;
                break;
            case 3:
                screenState = 153;
                break;
            default:
                break;
            }
        }
        clearKeys();
    }

    /* wraps text into lines of at most 200 pixels, honouring '\n' */
    private static Vector wrapTextToWidth(String str, Font font, int width, String breakChars)
    {
        // Every width test in the loop compares against a fixed 200 px.
        Vector v = new Vector();
        String rest = str;
        int chars = 1;
        try
        {
            while (!rest.equals(""))
            {
                // A newline is used as the break only when the text before it is narrower than 200
                // px; otherwise the width rule decides.
                int returnIndex = rest.indexOf("\n");
                if (returnIndex > 0 && font.stringWidth(rest.substring(0, returnIndex - 1)) >= 200)
                {
                    returnIndex = -1;
                }
                findBreak:
                {
                    if (returnIndex == -1)
                    {
                        // chars starts at 1 and then carries the previous line's length as the
                        // first guess for the next line.
                        if (chars > rest.length())
                        {
                            returnIndex = rest.length();
                        }
                        else
                        {
                            returnIndex = chars;
                            // From the guess, steps forward while one more character still fits,
                            // or backward while the current cut is too wide, stopping at the end
                            // of the text.
                            int step = font.stringWidth(rest.substring(0, returnIndex)) > 200 ? -1 : 1;
                            if (returnIndex < rest.length())
                            {
                                while ((font.stringWidth(rest.substring(0, returnIndex)) > 200
                                        || font.stringWidth(rest.substring(0, returnIndex + 1)) <= 200)
                                        && (returnIndex += step) != rest.length())
                                {
                                }
                            }
                        }
                        // With break characters given, moves the cut back to just after the
                        // nearest one. If none is found, the width cut is kept.
                        if (!breakChars.equals(""))
                        {
                            int index2 = returnIndex;
                            if (returnIndex < rest.length())
                            {
                                do
                                {
                                    if (breakChars.indexOf(rest.substring(returnIndex - 1, returnIndex)) != -1)
                                    {
                                        break findBreak;
                                    }
                                }
                                while (--returnIndex != 0);
                                returnIndex = index2;
                            }
                        }
                    }
                }
                chars = returnIndex;
                v.addElement(rest.substring(0, returnIndex));
                if (returnIndex == rest.length())
                {
                    rest = "";
                    continue;
                }
                rest = rest.substring(returnIndex);
                // A newline right at the cut is consumed so that the next line does not start with
                // it.
                if (rest.substring(0, 1).equals("\n"))
                {
                    rest = rest.substring(1);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception ends wrapping, and the lines found so far are returned.
            System.out.println("getSubsection:" + e);
        }
        return v;
    }
}
