/*
 * Runs the game's top-level screen machine. The byte state picks what handleInput and update do on
 * each call, and setState resets stateTimer, runs entry hooks and chooses music. Heavy work
 * happens under state 7, where subState names a loading sequence and stateTimer spreads its steps
 * over about twenty calls before the next state. Sub-screens push the caller's state on stateStack
 * and pop it to return. The bag, gold, shop lists, equip slots and experience live here or in the
 * shared Battle, and saveGame and loadGame mirror them into numbered records of one record store.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Camera;
import unnamed.Keys;
import unnamed.MusicPlayer;
import unnamed.ObjectList;
import unnamed.StateStack;
import unnamed.Tools;
import unnamed.UiLoader;
import unnamed.UiNode;

public final class GameView {

	GameScreen canvas;

	Camera camera;

	TownView townView;

	MapView mapView;

	Battle battle;

	MusicPlayer musicPlayer = new MusicPlayer();

	/**
	 * While set during state 8, moves are not passed to the hero; an open hero menu still gets its
	 * input.
	 */
	boolean dialogOpen;

	int frameCounter;

	boolean ready;

	int loadProgress = 100;

	/**
	 * Counts from 0 to 60 on every unpaused update and then wraps to 0, so it repeats every 61
	 * calls.
	 */
	byte idleTimer;

	/**
	 * Current screen number that handleInput and update switch on. It starts at 1, but the
	 * constructor moves it to 0 through setState.
	 */
	byte state = 1;

	/**
	 * With buyMode 0 the hero gets input in state 8; otherwise only when menuChoice is 2 and no
	 * boss is alive. enterMap resets them to 0 and -1.
	 */
	byte buyMode = 0;

	byte menuChoice = -1;

	/**
	 * Calls since the last setState. Loading sequences and timed effects fire their steps on exact
	 * values of it.
	 */
	byte stateTimer;

	/**
	 * Chooses the loading sequence that state 7 runs; callers set it before calling setState with
	 * 7.
	 */
	byte subState;

	/**
	 * Town stage, copied from stageCode when a town loads; playStateMusic picks the town track
	 * from its range.
	 */
	byte stage = 0;

	/**
	 * For stageCode 23 and up, row is the map index (stageCode - 23) and col the area within it,
	 * an index into mapView.areas that is saved in record 20.
	 */
	byte row = 0;

	byte col = 0;

	EventScript script;

	/**
	 * Story section. It indexes canvas.dialogTexts for state 11, gates rewards and the forge
	 * level-up cost, and is saved in record 4.
	 */
	byte section;

	/**
	 * Location code: below 23 is a town stage, 23 and above is map row stageCode - 23. It is saved
	 * in record 5 and changed by teleports.
	 */
	byte stageCode;

	byte spareLevel;

	StateStack stateStack;

	/**
	 * The player's bag, created with capacity 40; free() is checked before shop buys and slot
	 * removals add to it.
	 */
	ObjectList items = new ObjectList(40);

	/**
	 * Current gold. Buying, forge upgrades and teleports subtract from it, and show popup 3 or 16
	 * when it is short.
	 */
	int gold;

	boolean fading;

	boolean popupActive;

	/**
	 * Counts update calls while a popup shows; at 10 the popup closes.
	 */
	private int popupTimer;

	int popupType;

	/**
	 * 18080 pixels of semi-transparent black (ARGB alpha 0xB3), filled in loadUi.
	 */
	int[] shadowPixels;

	/**
	 * Item types put into itemShopItems at level 0 when a new game starts.
	 */
	private byte[] starterIds = { 20, 21, 22, 23 };

	/**
	 * Gem shop stock per tier. Each pair is {item type, level} for addItem: types 0-3 come at
	 * level 7, 12 or 20 depending on the tier, the others at level 0.
	 */
	private byte[][][] gemShopStock = { { { 0, 7 }, { 1, 7 }, { 2, 7 }, { 3, 7 },
			{ 18, 0 }, { 12, 0 } },
			{ { 0, 12 }, { 1, 12 }, { 2, 12 }, { 3, 12 }, { 16, 0 }, { 14, 0 },
					{ 13, 0 }, { 8, 0 }, { 4, 0 }, { 6, 0 }, { 10, 0 } },
			{ { 0, 20 }, { 1, 20 }, { 2, 20 }, { 3, 20 }, { 19, 0 }, { 17, 0 },
					{ 15, 0 }, { 9, 0 }, { 5, 0 }, { 7, 0 }, { 11, 0 } } };

	/**
	 * Item shop list. Its entries of types 22 and 23 gain a level and a higher price each time one
	 * is bought, and the list is saved in record 19.
	 */
	ObjectList itemShopItems = new ObjectList(10);

	/**
	 * Gem shop list. It is not saved; it is rebuilt when stage 2, 8 or 14 loads.
	 */
	ObjectList gemShopItems = new ObjectList(15);

	/**
	 * Forge candidates: bag items of types 0-3, rebuilt by filterItems.
	 */
	ObjectList forgeItems = new ObjectList();

	/**
	 * Inlay candidates: bag items of types below 20, rebuilt by filterItems when the slot tab
	 * confirms.
	 */
	ObjectList inlayItems = new ObjectList();

	/**
	 * Index of the last track started, so playMusic can skip restarting it and state 14 can replay
	 * it.
	 */
	private int currentMusic;

	String[] itemNames = { "攻击宝石", "防御宝石", "敏捷宝石", "生命宝石", "精灵神石", "真精灵神石", "巨人神石",
			"真巨人神石", "圣女神石", "真圣女神石", "武神神石", "真武神神石", "幸运神石", "激运神石", "隐秘神石", "绝影神石",
			"招财神石", "万财神石", "怒之神石", "激怒神石", "生命药水", "生命精华", "生命之源", "激怒之源", "精灵之弓", "赤炎神石",
			"巨人之斧", "圣女之枪", "武神之戟" };

	Image[] mixedImages;

	Image[] frameImages;

	Image[] letterImages;

	Image[] buttonImages;

	Image[] fightImages;

	Image[] itemImages;

	Image[] stateImages;

	Image[] downtipImages;

	Image loadingImage;

	UiNode rsoftUi;

	UiNode lsoftUi;

	UiNode helpUi;

	UiNode inlayUi;

	UiNode neatenUi;

	UiNode bottomBorderUi;

	UiNode middleBorderUi;

	UiNode itemIntroUi;

	UiNode ceasisUi;

	UiNode dealUi;

	UiNode pitchOnUi1;

	UiNode pitchOnUi2;

	UiNode middleCueUi;

	UiNode pfightUi;

	UiNode efightUi;

	UiNode pefightUi;

	private UiLoader loader = UiLoader.getInstance(this);

	int[] dimPixels;

	Image[] cartoonImages;

	short[][] cartoonClips;

	int animIndex;

	short[][][] cartoonSprites;

	/**
	 * Frame list for the cartoon, with each frame repeated twice; animIndex steps through the 12
	 * entries and wraps to 0.
	 */
	byte[] animSequence = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 };

	byte introPage;

	Image[] menuImages;

	boolean menuReady;

	Image[] menuStrings;

	Image arrowImage;

	/**
	 * Title menu entry. It starts at 6 when a save exists, which handleInput treats as continue.
	 */
	public byte menuCursor;

	public boolean confirmActive;

	/**
	 * Mirror of record 1: 1 once a save has been written, 0 otherwise.
	 */
	byte hasSave;

	/**
	 * slideForward records the direction of the last title-menu move; menuSliding stays true while
	 * slideStep catches up with canvas.slideSteps.
	 */
	boolean slideForward;

	boolean menuSliding;

	public int slideStep = 10;

	/**
	 * Cursor triple for paged lists. cursorIndex is the item in the whole list, cursorPage the row
	 * on the visible page, and cursorOffset keeps cursorIndex equal to cursorPage - cursorOffset.
	 */
	int cursorPage;

	int cursorIndex;

	int cursorOffset;

	/**
	 * True while the sub-menu of a bag item is open; list movement is then ignored and subCursor
	 * moves instead.
	 */
	boolean subActive;

	/**
	 * The battle.slots index being edited, looked up from slotOrder with slotCursor.
	 */
	int selectedSlot;

	private int slotCursor;

	/**
	 * For each unlock value (battle.levelTable[level][12]), the slot indices the slot cursor
	 * visits in order: row 0 reaches only slot 0, row 5 reaches all seven.
	 */
	int[][] slotOrder = { { 0 }, { 0, 1, 4 }, { 0, 1, 2, 4 }, { 0, 1, 2, 3, 4 },
			{ 0, 1, 2, 3, 5, 4 }, { 0, 1, 2, 3, 6, 5, 4 } };

	/**
	 * Set when an equip is confirmed in state 20; updateEquip then runs its timed steps and clears
	 * it.
	 */
	boolean applying;

	byte inlayError;

	/**
	 * Eight stat values for the equip preview, filled by previewEquip.
	 */
	short[] previewStats = new short[8];

	/**
	 * Scratch copy of battle.bonus holding the bonuses as they would be after the previewed equip;
	 * updateEquip copies it back.
	 */
	int[] bonusHolder = new int[12];

	/**
	 * Maps item type to its entry in the bonus array. Gems 0-3 map to themselves and types 4-19
	 * map in pairs: 4 and 5 to bonus 8, 12 and 13 to bonus 4, 18 and 19 to bonus 7.
	 */
	private byte[] bonusIndex = new byte[] { 0, 1, 2, 3, 8, 8, 9, 9, 10, 10, 11,
			11, 4, 4, 5, 5, 6, 6, 7, 7 };

	/**
	 * 1 when the bag item under the cursor is type 20 or above and gets the two-entry sub-menu, 0
	 * otherwise.
	 */
	byte itemMenuKind;

	int subCursor;

	int pauseCursor;

	private byte helpIndex;

	/**
	 * 0 lets music play and 1 keeps it silent; playMusic starts tracks only at 0.
	 */
	byte musicSetting;

	private byte noticeFlag;

	/**
	 * True when the reward items did not fit in the bag, so state 30 sends the player to tidy it
	 * first.
	 */
	boolean bagFull;

	boolean fusing;

	boolean upgradeConfirm;

	private boolean leveledUp;

	byte chapter;

	boolean spareFlag;

	boolean sellConfirm;

	/**
	 * Gold received from the last sale, kept for the sale popup.
	 */
	short saleGold;

	/**
	 * Cursor on the world map in state 21. It moves in steps of 10 and is kept within 0-286
	 * horizontally and 0-306 vertically.
	 */
	short pickX;

	short pickY;

	/**
	 * Index of the map node under the pick cursor, or -1 when there is none, as set by updatePick.
	 */
	int hitIndex;

	boolean hoverHit;

	boolean teleportConfirm;

	int saveMenuCursor;

	boolean saving;

	byte promptChoice;

	/**
	 * Stays -1 until the marker shows; then it climbs to 3 and stays there.
	 */
	byte fadeCount = -1;

	byte introTimer;

	private boolean introHold;

	private Image[] weaponImages;

	short[][] weaponMap;

	short[][][] weaponSprites;

	int weaponStep;

	/**
	 * Frame order of the weapon upgrade effect: 50 entries indexing the 20 groups of
	 * weaponSprites.
	 */
	byte[] weaponSequence = new byte[] { 8, 9, 10, 11, 12, 13, 12, 11, 10, 9, 8, 9,
			10, 11, 12, 13, 12, 11, 10, 9, 8, 0, 1, 2, 3, 4, 5, 6, 7, 14, 15,
			16, 17, 18, 19, 18, 17, 16, 15, 14, 15, 16, 17, 18, 19, 18, 17, 16,
			15, 14 };

	/**
	 * During the effect, [0] is weaponImages[7], [1] the weapon image of the level before and [2]
	 * that of the new level.
	 */
	Image[] weaponIcons = new Image[3];

	boolean weaponLoadSwap;

	boolean arrivalAreaSet;

	byte arrivalArea;

	/**
	 * Fade direction and level. fadeLevel moves by fadeStep (51) between 0 and 255, so a fade
	 * takes five steps.
	 */
	boolean fadeIn = true;

	int fadeLevel = 255;

	private int fadeStep = 51;

	int rewardCount = 0;

	int[] fadeBuffer;

	/**
	 * When set, the fade that ends state 8 loads a new map (subState 4) instead of the next area
	 * (subState 5).
	 */
	boolean mapChangePending;

	boolean cardAdvanced = false;

	/**
	 * While waitActive is set, updateWait counts waitTicks down to 0 and then advances the script
	 * once.
	 */
	boolean waitActive;

	int waitTicks;

	/**
	 * Town position read from records 25 and 26 when a town save is loaded.
	 */
	int savedX;

	int savedY;

	/**
	 * Store and readers shared by the record helpers; readRecord replaces them for each read.
	 */
	private RecordStore recordStore;

	private ByteArrayInputStream recordBytes;

	private DataInputStream recordReader;

	private byte[] recordBuffer;

	/**
	 * gemBase and gemBonus feed the gem value formula in addItem, indexed by gem type 0-3.
	 */
	private byte[] gemBase = new byte[] { 3, 2, 1, 0 };

	private byte[] gemBonus = new byte[] { 0, 8, 2, 20 };

	/**
	 * Value of each item type 4-19, indexed by type - 4.
	 */
	private byte[] itemValues = new byte[] { 10, 20, 10, 20, 10, 20, 10, 20, 5,
			10, 20, 30, 20, 30, 1, 2 };

	/**
	 * How many sources produced a drop in the last rollDrops.
	 */
	byte rolledCount;

	/**
	 * Reward list for state 30: row 0 holds gold in column 1, and later rows hold {type, level}
	 * pairs.
	 */
	short[][] rewardTable;

	/**
	 * One entry per drop source from rollDrops, null where that source dropped nothing.
	 */
	short[][] dropResults;

	/**
	 * Drop odds of the current area, loaded by loadOdds: one row per source, each made of {chance,
	 * type, amount} triples.
	 */
	private short[][] oddsTable;

	/**
	 * Sets up a 240x320 view, reads the save flag from record 1 to place the title cursor, and
	 * starts in state 0.
	 */
	public GameView(GameScreen canvas, Camera camera) {
		this.canvas = canvas;
		this.camera = camera;
		stateStack = new StateStack(20);
		this.camera.viewWidth = 240;
		this.camera.viewHeight = 320;
		this.camera.setOrigin(0, 0);
		this.camera.setOffset(0, 0);
		// openStore creates the store with placeholder records when it is missing, so on a first
		// run record 1 exists here and holds 0.
		openStore();
		hasSave = readByte(1);
		if (hasSave == 1) {
			menuCursor = 6;
		} else {
			menuCursor = 0;
		}
		closeStore();
		loadingImage = Tools.loadImage("/loading.png");
		subState = 0;
		setState((byte) 0);
	}

	/**
	 * Order matters: stateTimer is cleared first because loading sequences count from 0. Entering
	 * 11 lays out the section's dialog at width 176, entering 7 picks a random tip, and in
	 * sections 2 and 10 entering 22 advances the script.
	 */
	public final void setState(byte state) {
		stateTimer = 0;
		this.state = state;
		if (this.state == 11) {
			canvas.layoutText(canvas.dialogTexts[section], 176);
		}
		if (this.state == 7) {
			canvas.tipIndex = (byte) Tools.random(canvas.tipTexts.length);
		}
		if ((section == 2 || section == 10) && this.state == 22) {
			script.next();
		}
		playStateMusic();
		Tools.collect();
	}

	/**
	 * Town music follows stage ranges: 0-4 plays track 1, 5-10 track 2, 11-16 track 3 and later
	 * stages track 0. Map play uses mapView.musicIndex + 4, and state 14 replays currentMusic.
	 */
	private void playStateMusic() {
		switch (state) {
		case 3:
		case 5:
			playMusic(0);
			break;
		case 6:
			if (stage < 5) {
				playMusic(1);
			} else if (stage < 11) {
				playMusic(2);
			} else if (stage < 17) {
				playMusic(3);
			} else {
				playMusic(0);
			}
			break;
		case 7:
			musicPlayer.stop();
			break;
		case 8:
			playMusic(mapView.musicIndex + 4);
			break;
		case 14:
			playMusic(currentMusic);
			break;
		}
	}

	/**
	 * The same track is restarted only when the player is gone. Nothing plays unless mode is above
	 * 0 and musicSetting is 0.
	 */
	private void playMusic(int index) {
		if ((index != currentMusic)
				|| (index == currentMusic && musicPlayer.player == null)) {
			if (musicPlayer.mode > 0) {
				if (musicSetting == 0) {
					currentMusic = index;
					musicPlayer.play("/datas/" + index + ".mid");
				}
			}
		}
	}

	/**
	 * Dispatches key presses for the current state. While paused, only the 131072 mask is read, to
	 * resume; while a popup shows, nothing is read.
	 */
	public final void handleInput() {
		// Repeat mode lets Keys build up held-key repeats; otherwise the key state is cleared on
		// each call.
		if (Keys.repeatMode) {
			Keys.advance();
		} else {
			Keys.clear();
		}
		if (canvas.paused) {
			if (Keys.pressed(131072)) {
				canvas.paused = false;
				musicPlayer.resume();
			}
			return;
		}
		if (popupActive) {
			return;
		}
		switch (state) {
		case 0:
		case 1:
			break;
		// Sound choice at start-up. The 65536 mask turns music on; 131072 turns it off and sets
		// musicSetting to 1. Either one starts the first-boot loading sequence.
		case 2:
			if (Keys.pressed(65536)) {
				musicPlayer.mode = 2;
				musicPlayer.apply();
				subState = 0;
				setState((byte) 7);
				return;
			}
			if (Keys.pressed(131072)) {
				musicPlayer.mode = 0;
				musicPlayer.apply();
				subState = 0;
				musicSetting = 1;
				setState((byte) 7);
				return;
			}
			break;
		// Skipping the story clears its overlay and every script flag before the title menu opens.
		case 3:
			if (Keys.pressed(1)) {
				canvas.storyFadeIn = false;
				canvas.screenBuffer = null;
				canvas.mapName = null;
				camera.setBounds(0, 0, 240, 320);
				camera.setOrigin(0, 0);
				camera.setClip(0, 0, 240, 320);
				canvas.storyOffset = 0;
				battle.scriptRunning = false;
				battle.scriptPaused = false;
				battle.scriptIndex = -1;
				battle.scriptStep = 0;
				battle.scriptWaiting = false;
				battle.scriptDone = false;
				setState((byte) 5);
			}
			break;
		// Intro pages. The first press jumps introTimer forward (to 55, 70, 55 or 50) and the
		// second goes straight to the next page. update moves on at 75, 90, 75 or 80, so one press
		// on page 0 leaves 20 more calls.
		case 4:
			if (Keys.pressed(1)) {
				switch (introPage) {
				case 0:
					if (!introHold) {
						introTimer = 55;
						introHold = true;
					} else {
						introPage = 1;
						introTimer = 0;
						introHold = false;
					}
					break;
				case 1:
					if (!introHold) {
						introTimer = 70;
						introHold = true;
					} else {
						introPage = 2;
						introTimer = 0;
						introHold = false;
					}
					break;
				case 2:
					if (!introHold) {
						introTimer = 55;
						introHold = true;
					} else {
						introPage = 3;
						introTimer = 0;
						introHold = false;
					}
					break;
				case 3:
					if (!introHold) {
						introTimer = 50;
						introHold = true;
					} else {
						introTimer = 0;
						introHold = false;
						townView.enter();
						townView.updateView();
						setState((byte) 6);
					}
					break;
				}
			}
			break;
		case 5:
			if (menuReady) {
				// With a save present, a new game asks for confirmation first; confirming runs
				// loading sequence 1, which writes a fresh save.
				if (confirmActive) {
					if (Keys.pressed(327712)) {
						subState = 1;
						confirmActive = false;
						setState((byte) 7);
					} else if (Keys.pressed(131072)) {
						confirmActive = false;
					}
				} else {
					if (Keys.pressed(16400) && !menuSliding) {
						menuCursor--;
						slideStep = -1;
						slideForward = true;
					}
					if (Keys.pressed(32832) && !menuSliding) {
						menuCursor++;
						slideStep = -1;
						slideForward = false;
					}
					// After a move the cursor is locked until slideStep climbs back to
					// canvas.slideSteps, which limits how fast it can move.
					if (slideStep < canvas.slideSteps) {
						slideStep++;
						menuSliding = true;
					} else {
						menuSliding = false;
					}
					// Entry 0 starts a game and 6 continues. Entries 2, 3 and 4 open sub-screens
					// that return here through stateStack, and 1 and 5 open exit screens.
					if (Keys.pressed(327712)) {
						switch (menuCursor) {
						case 0:
							if (hasSave == 0) {
								subState = 1;
								setState((byte) 7);
							} else {
								confirmActive = true;
							}
							break;
						case 1:
							canvas.loadExitImage();
							setState((byte) 33);
							break;
						case 2:
							stateStack.push(state);
							setState((byte) 14);
							break;
						case 3:
							helpIndex = 0;
							canvas.layoutText(canvas.helpTexts[helpIndex], 200);
							stateStack.push(state);
							setState((byte) 13);
							break;
						case 4:
							stateStack.push(state);
							setState((byte) 15);
							break;
						case 5:
							canvas.loadExitImage();
							setState((byte) 31);
							break;
						case 6:
							subState = 2;
							setState((byte) 7);
							break;
						}
					}
				}
				// without a save the last menu entry is skipped
				if (hasSave == 1) {
					menuCursor = (byte) ((menuCursor + menuStrings.length) % menuStrings.length);
				} else {
					// Example with 7 entries: stepping back from 0 gives 6 with a save but 5
					// without, and stepping forward from 5 without a save gives 0.
					menuCursor = (byte) ((menuCursor + menuStrings.length - 1) % (menuStrings.length - 1));
				}
			}
			break;
		case 6:
			if (!fading) {
				townView.handleInput();
			}
			break;
		case 8:
			// Hero movement is blocked during fades, dialogs and the hero menu; an open menu gets
			// the keys instead.
			if (!fading && !dialogOpen && !battle.hero.menuOpen) {
				if (buyMode == 0) {
					battle.hero.handleInput();
				} else if (menuChoice == 2 && !battle.bossAlive) {
					battle.hero.handleInput();
				}
			} else {
				if (battle.hero.menuOpen) {
					battle.hero.handleMenuInput();
				}
			}
			break;
		case 9:
			// Forge list, 3 rows per page. Confirming checks whether the gem's experience would
			// reach the next level. If not, fusing starts at once. If it would, sections up to 10
			// above level 0 refuse with popup 19, and later ones ask to pay for the upgrade.
			if (!fusing && !upgradeConfirm) {
				if (Keys.pressed(4100)) {
					int[] cursorInfo = moveCursorBack(cursorIndex,
							forgeItems.size, cursorPage, 3, cursorOffset);
					cursorIndex = cursorInfo[0];
					cursorPage = cursorInfo[1];
					cursorOffset = cursorInfo[2];
					canvas.scrollOffset = 0;
				} else {
					if (Keys.pressed(8448)) {
						int[] cursorInfo = moveCursorForward(cursorIndex,
								forgeItems.size, cursorPage, 3, cursorOffset);
						cursorIndex = cursorInfo[0];
						cursorPage = cursorInfo[1];
						cursorOffset = cursorInfo[2];
						canvas.scrollOffset = 0;
					} else {
						if (Keys.pressed(327712)) {
							// Forging stops at level 10 and needs at least one gem in the list.
							if (battle.level < 10 && forgeItems.size > 0) {
								Item item = (Item) forgeItems.get(cursorIndex);
								if (battle.exp
										+ expGain(battle.level, item.level) < expForLevel(battle.level)) {
									fusing = true;
								} else {
									if (section <= 10 && battle.level > 0) {
										popupActive = true;
										popupType = 19;
									} else {
										upgradeConfirm = true;
									}
								}
							}
						} else {
							if (Keys.pressed(131072)) {
								resetCursor();
								canvas.scrollOffset = 0;
								setState((byte) stateStack.pop());
							}
						}
					}
				}
			} else {
				if (upgradeConfirm) {
					if (Keys.pressed(65536)) {
						upgradeConfirm = false;
						// The upgrade costs the level squared times 30 gold, for example 270 at
						// level 3.
						if (gold >= battle.level * battle.level * 30) {
							gold -= battle.level * battle.level * 30;
							fusing = true;
						} else {
							popupActive = true;
							popupType = 16;
						}
					} else {
						if (Keys.pressed(131072))
							upgradeConfirm = false;
					}
				}
			}
			break;
		case 10:
			// Item shop: dealUi tab 0 lists itemShopItems to buy and tab 1 lists the bag to sell,
			// 5 rows per page. Switching tabs resets the cursor and scrolls dealUi by 4 or 8.
			if (!sellConfirm) {
				int direction = 0;
				if (Keys.pressed(16400)) {
					resetCursor();
					direction = 4;
				} else if (Keys.pressed(32832)) {
					resetCursor();
					direction = 8;
				}
				if (dealUi.selected == 0) {
					if (Keys.pressed(4100)) {
						int[] cursorInfo = moveCursorBack(cursorIndex,
								itemShopItems.size, cursorPage, 5, cursorOffset);
						cursorIndex = cursorInfo[0];
						cursorPage = cursorInfo[1];
						cursorOffset = cursorInfo[2];
					} else if (Keys.pressed(8448)) {
						int[] cursorInfo = moveCursorForward(cursorIndex,
								itemShopItems.size, cursorPage, 5, cursorOffset);
						cursorIndex = cursorInfo[0];
						cursorPage = cursorInfo[1];
						cursorOffset = cursorInfo[2];
					} else if (Keys.pressed(327712)) {
						buyItem(itemShopItems);
					} else if (Keys.pressed(131072)) {
						resetCursor();
						dealUi.selected = 0;
						setState((byte) stateStack.pop());
					}
				} else if (dealUi.selected == 1) {
					if (Keys.pressed(4100)) {
						int[] cursorInfo = moveCursorBack(cursorIndex,
								items.size, cursorPage, 5, cursorOffset);
						cursorIndex = cursorInfo[0];
						cursorPage = cursorInfo[1];
						cursorOffset = cursorInfo[2];
					} else if (Keys.pressed(8448)) {
						int[] cursorInfo = moveCursorForward(cursorIndex,
								items.size, cursorPage, 5, cursorOffset);
						cursorIndex = cursorInfo[0];
						cursorPage = cursorInfo[1];
						cursorOffset = cursorInfo[2];
					} else if (Keys.pressed(327712)) {
						if (items.size > 0) {
							sellConfirm = true;
						}
					} else if (Keys.pressed(131072)) {
						resetCursor();
						dealUi.selected = 0;
						setState((byte) stateStack.pop());
					}
				}
				dealUi.scroll(direction);
			} else {
				handleSellChoice();
			}
			break;
		case 11:
			// Equip screen: rsoftUi tab 1 picks a slot and tab 2 browses the bag. While the script
			// runs, only overlay messages are read.
			if (!battle.scriptRunning) {
				int direction = 0;
				if (rsoftUi.selected == 1) {
					if (Keys.pressed(4100)) {
						slotCursor++;
					} else if (Keys.pressed(8448)) {
						slotCursor--;
					} else if (Keys.pressed(128)) {
						// Taking an item out of a slot needs one free bag place. Its stored bonus
						// is subtracted from battle.bonus (at its own index for gems, through
						// bonusIndex for others) before the slot is emptied.
						if (battle.slots[selectedSlot][0] != -1) {
							if (items.free() >= 1) {
								addItem(items, (short) battle.slots[selectedSlot][0],
										(short) battle.slots[selectedSlot][1]);
								if (battle.slots[selectedSlot][0] < 4) {
									battle.bonus[battle.slots[selectedSlot][0]] -= battle.slots[selectedSlot][2];
								} else {
									battle.bonus[bonusIndex[battle.slots[selectedSlot][0]]] -= battle.slots[selectedSlot][2];
								}
								battle.recalc();
								battle.slots[selectedSlot] = new int[] { -1, -1, -1 };
							} else {
								popupActive = true;
								popupType = 11;
							}
						}
						battle.applyBonus();
					} else if (Keys.pressed(1)) {
						helpIndex = 2;
						canvas.layoutText(canvas.helpTexts[helpIndex], 200);
						stateStack.push(state);
						setState((byte) 13);
					}
					// The slot cursor wraps over the slots unlocked at this level. With slotOrder
					// row {0, 1, 4}, stepping below position 0 wraps to position 2, which is slot
					// 4.
					slotCursor = (slotCursor + slotOrder[battle.levelTable[battle.level][12]].length)
							% slotOrder[battle.levelTable[battle.level][12]].length;
					selectedSlot = slotOrder[battle.levelTable[battle.level][12]][slotCursor];
				} else if (rsoftUi.selected == 2 && !subActive) {
					if (!Keys.pressed(4100) && !Keys.repeated(4100, 5)) {
						if (Keys.pressed(8448) || Keys.repeated(8448, 5)) {
							int[] cursorInfo = moveCursorForward(cursorIndex,
									items.size, cursorPage, 5, cursorOffset);
							cursorIndex = cursorInfo[0];
							cursorPage = cursorInfo[1];
							cursorOffset = cursorInfo[2];
						}
					} else {
						int[] cursorInfo = moveCursorBack(cursorIndex,
								items.size, cursorPage, 5, cursorOffset);
						cursorIndex = cursorInfo[0];
						cursorPage = cursorInfo[1];
						cursorOffset = cursorInfo[2];
					}
				}
				if (Keys.pressed(16400)) {
					if (!subActive) {
						direction = 4;
						resetCursor();
					} else {
						if (itemMenuKind == 1) {
							subCursor--;
						}
						subCursor = (subCursor + 2) % 2;
					}
				} else if (Keys.pressed(32832)) {
					if (!subActive) {
						direction = 8;
						resetCursor();
					} else {
						if (itemMenuKind == 1) {
							subCursor++;
						}
						subCursor = (subCursor + 2) % 2;
					}
				} else if (Keys.pressed(327712)) {
					if (rsoftUi.selected == 1) {
						filterItems(inlayItems, 0, 20);
						stateStack.push(state);
						setState((byte) 16);
					} else if (rsoftUi.selected == 2) {
						if (!subActive) {
							openItemMenu();
						} else {
							useSelectedItem();
							subCursor = 0;
							subActive = false;
						}
					}
				} else if (Keys.pressed(131072)) {
					if (!subActive) {
						resetCursor();
						rsoftUi.selected = 0;
						selectedSlot = 0;
						slotCursor = 0;
						setState((byte) stateStack.pop());
					} else {
						subCursor = 0;
						subActive = false;
					}
				}
				rsoftUi.scroll(direction);
			} else {
				if (canvas.pendingClose) {
					handleOverlayInput();
				}
			}
			break;
		// Pause menu: entry 0 resumes, 1 opens help, 2 opens the sound setting, and 3 asks before
		// returning to the title.
		case 12:
			if (Keys.pressed(4100)) {
				pauseCursor--;
			} else if (Keys.pressed(8448)) {
				pauseCursor++;
			}
			pauseCursor = (pauseCursor + canvas.pauseMenuItems.length)
					% canvas.pauseMenuItems.length;
			if (Keys.pressed(327712)) {
				switch (pauseCursor) {
				case 0:
					setState((byte) stateStack.pop());
					break;
				case 1:
					helpIndex = 0;
					canvas.layoutText(canvas.helpTexts[helpIndex], 200);
					stateStack.push(state);
					setState((byte) 13);
					break;
				case 2:
					stateStack.push(state);
					setState((byte) 14);
					break;
				case 3:
					setState((byte) 34);
					break;
				}
			} else {
				if (Keys.pressed(131072)) {
					setState((byte) stateStack.pop());
				}
			}
			break;
		// Help pages wrap over canvas.helpTexts and are laid out again at width 200 after each
		// change.
		case 13:
			if (Keys.pressed(4100)) {
				if (canvas.scrollLine > 0) {
					canvas.scrollLine--;
				}
			} else if (Keys.pressed(8448)) {
				// Scrolling stops at layoutRows - 5.
				if (canvas.scrollLine < canvas.layoutRows - 5) {
					canvas.scrollLine++;
				}
			} else if (Keys.pressed(16400)) {
				helpIndex--;
				helpIndex = (byte) ((helpIndex + canvas.helpTexts.length) % canvas.helpTexts.length);
				canvas.layoutText(canvas.helpTexts[helpIndex], 200);
			} else if (Keys.pressed(32832)) {
				helpIndex++;
				helpIndex = (byte) ((helpIndex + canvas.helpTexts.length) % canvas.helpTexts.length);
				canvas.layoutText(canvas.helpTexts[helpIndex], 200);
			} else {
				if (Keys.pressed(196608)) {
					setState((byte) stateStack.pop());
				}
			}
			break;
		case 14:
			if (Keys.pressed(16400)) {
				musicSetting--;
			} else {
				if (Keys.pressed(32832)) {
					musicSetting++;
				} else {
					if (Keys.pressed(196608)) {
						setState((byte) stateStack.pop());
					}
				}
			}
			// musicSetting is 0 or 1, and playMusic plays only for 0.
			musicSetting = (byte) ((musicSetting + 2) % 2);
			if (musicSetting == 0) {
				musicPlayer.mode = 2;
				playStateMusic();
			} else {
				musicPlayer.stop();
			}
			break;
		case 15:
			if (Keys.pressed(196608)) {
				setState((byte) stateStack.pop());
			}
			break;
		case 16:
			// Inlay list, 4 rows per page. Confirm previews the change and opens state 20 when
			// checkEquipSlot allows it.
			if (!applying && !battle.scriptRunning) {
				if (Keys.pressed(4100) || Keys.repeated(4100, 5)) {
					int[] cursorInfo = moveCursorBack(cursorIndex,
							inlayItems.size, cursorPage, 4, cursorOffset);
					cursorIndex = cursorInfo[0];
					cursorPage = cursorInfo[1];
					cursorOffset = cursorInfo[2];
				} else {
					if (Keys.pressed(8448) || Keys.repeated(8448, 5)) {
						int[] cursorInfo = moveCursorForward(cursorIndex,
								inlayItems.size, cursorPage, 4, cursorOffset);
						cursorIndex = cursorInfo[0];
						cursorPage = cursorInfo[1];
						cursorOffset = cursorInfo[2];
					} else {
						if (Keys.pressed(327712)) {
							checkEquipSlot();
							if (inlayError == -1) {
								previewEquip();
								stateStack.push(state);
								setState((byte) 20);
							}
						} else {
							if (Keys.pressed(131072)) {
								resetCursor();
								setState((byte) stateStack.pop());
							}
						}
					}
				}
			} else {
				if (canvas.pendingClose) {
					handleOverlayInput();
				}
			}
			break;
		// Bag tidying, reached from the rewards screen when the bag was full.
		case 17:
			if (Keys.pressed(4100) || Keys.repeated(4100, 5)) {
				if (!subActive) {
					int[] cursorInfo = moveCursorBack(cursorIndex, items.size,
							cursorPage, 5, cursorOffset);
					cursorIndex = cursorInfo[0];
					cursorPage = cursorInfo[1];
					cursorOffset = cursorInfo[2];
				}
			} else if (Keys.pressed(8448) || Keys.repeated(8448, 5)) {
				if (!subActive) {
					int[] cursorInfo = moveCursorForward(cursorIndex,
							items.size, cursorPage, 5, cursorOffset);
					cursorIndex = cursorInfo[0];
					cursorPage = cursorInfo[1];
					cursorOffset = cursorInfo[2];
				}
			} else if (Keys.pressed(16400) || Keys.repeated(16400, 5)) {
				if (subActive) {
					if (itemMenuKind == 1) {
						subCursor--;
					}
					subCursor = (subCursor + 2) % 2;
				}
			} else if (Keys.pressed(32832) || Keys.repeated(32832, 5)) {
				if (subActive) {
					if (itemMenuKind == 1) {
						subCursor++;
					}
					subCursor = (subCursor + 2) % 2;
				}
			} else {
				if (Keys.pressed(327712)) {
					if (!subActive) {
						openItemMenu();
					} else {
						useSelectedItem();
						subCursor = 0;
						subActive = false;
					}
				} else {
					// Leaving works out again whether the pending rewards now fit (rolledCount - 1
					// free places are needed) and reloads helpUi with the matching labels.
					// neatenUi is dropped before the return.
					if (Keys.pressed(131072)) {
						if (!subActive) {
							resetCursor();
							helpUi = loadUiNode("HelpUi");
							if (items.free() >= rolledCount - 1) {
								bagFull = false;
								clearImage(helpUi, "label28");
								clearImage(helpUi, "label30");
							} else {
								bagFull = true;
								setImage(helpUi, "label35", letterImages[26]);
								setImage(helpUi, "label30", letterImages[27]);
							}
							neatenUi = null;
							setState((byte) stateStack.pop());
						} else {
							subCursor = 0;
							subActive = false;
						}
					}
				}
			}
			break;
		case 18:
			// Gem shop, laid out like the item shop but buying from gemShopItems.
			if (!sellConfirm) {
				int direction = 0;
				if (Keys.pressed(16400)) {
					resetCursor();
					direction = 4;
				} else if (Keys.pressed(32832)) {
					resetCursor();
					direction = 8;
				}
				if (dealUi.selected == 0) {
					if (Keys.pressed(4100)) {
						int[] cursorInfo = moveCursorBack(cursorIndex,
								gemShopItems.size, cursorPage, 5, cursorOffset);
						cursorIndex = cursorInfo[0];
						cursorPage = cursorInfo[1];
						cursorOffset = cursorInfo[2];
					} else {
						if (Keys.pressed(8448)) {
							int[] cursorInfo = moveCursorForward(cursorIndex,
									gemShopItems.size, cursorPage, 5,
									cursorOffset);
							cursorIndex = cursorInfo[0];
							cursorPage = cursorInfo[1];
							cursorOffset = cursorInfo[2];
						} else {
							if (Keys.pressed(327712)) {
								buyItem(gemShopItems);
							} else {
								if (Keys.pressed(131072)) {
									resetCursor();
									setState((byte) stateStack.pop());
								}
							}
						}
					}
				} else {
					if (dealUi.selected == 1) {
						if (Keys.pressed(4100)) {
							int[] cursorInfo = moveCursorBack(cursorIndex,
									items.size, cursorPage, 5, cursorOffset);
							cursorIndex = cursorInfo[0];
							cursorPage = cursorInfo[1];
							cursorOffset = cursorInfo[2];
						} else {
							if (Keys.pressed(8448)) {
								int[] cursorInfo = moveCursorForward(
										cursorIndex, items.size, cursorPage, 5,
										cursorOffset);
								cursorIndex = cursorInfo[0];
								cursorPage = cursorInfo[1];
								cursorOffset = cursorInfo[2];
							} else {
								if (Keys.pressed(327712)) {
									if (items.size > 0) {
										sellConfirm = true;
									}
								} else {
									if (Keys.pressed(131072)) {
										resetCursor();
										dealUi.selected = 0;
										setState((byte) stateStack.pop());
									}
								}
							}
						}
					}
				}
				dealUi.scroll(direction);
			} else {
				handleSellChoice();
			}
			break;
		// Equip confirmation: confirm sets applying and leaves the change to updateEquip, and
		// cancel returns to the inlay list.
		case 20:
			if (!applying && !battle.scriptRunning) {
				if (Keys.pressed(327712)) {
					applying = true;
				} else {
					if (Keys.pressed(131072)) {
						setState((byte) stateStack.pop());
					}
				}
			} else {
				if (canvas.pendingClose) {
					handleOverlayInput();
				}
			}
			break;
		case 21:
			// World map. A node can be chosen only when its nodeStates entry is 1. Picking the
			// current node shows popup 10 and a locked node shows popup 9. Leaving returns to the
			// town or to map play, depending on the popped state.
			if (!teleportConfirm) {
				if (Keys.down(4100)) {
					pickY -= 10;
					if (pickY <= 0)
						pickY = 0;
				} else {
					if (Keys.down(8448)) {
						pickY += 10;
						if (pickY >= 306)
							pickY = 306;
					} else {
						if (Keys.down(16400)) {
							pickX -= 10;
							if (pickX <= 0)
								pickX = 0;
						} else {
							if (Keys.down(32832)) {
								pickX += 10;
								if (pickX >= 286)
									pickX = 286;
							} else {
								if (Keys.down(327712)) {
									if (hoverHit) {
										if (battle.nodeStates[battle.nodeIndex((byte) battle.mapNodes[2][hitIndex])] == 1) {
											if (hitIndex == battle.currentNode) {
												popupType = 10;
												popupActive = true;
											} else {
												teleportConfirm = true;
											}
										} else {
											popupType = 9;
											popupActive = true;
										}
									}
								} else {
									if (Keys.pressed(131072) || Keys.pressed(1)) {
										if (stateStack.pop() == 6) {
											townView.enter();
											setState((byte) 6);
										} else {
											camera.setBounds(0, 0, 960, 320);
											setState((byte) 8);
										}
									}
								}
							}
						}
					}
				}
			} else {
				// The teleport price comes from GameScreen.calcCost for this stage code and the
				// target node's code. On success stageCode becomes the node's code and loading
				// sequence 7 runs.
				if (Keys.pressed(65536)) {
					if (gold >= GameScreen.calcCost(stageCode,
							battle.mapNodes[2][hitIndex])) {
						gold -= GameScreen.calcCost(stageCode,
								battle.mapNodes[2][hitIndex]);
						stageCode = (byte) battle.mapNodes[2][hitIndex];
						// the teleport leaves the world map for good: drop its return state
						stateStack.pop();
						subState = 7;
						setState((byte) 7);
					} else {
						popupActive = true;
						popupType = 16;
					}
					teleportConfirm = false;
				} else {
					if (Keys.pressed(131072)) {
						teleportConfirm = false;
					}
				}
			}
			break;
		case 22:
			if (Keys.pressed(65536) || Keys.pressed(131072)) {
				leveledUp = false;
				setState((byte) stateStack.pop());
			}
			break;
		// Save menu: entry 0 opens the forge on gems (types 0-3), and entry 1 starts a save that
		// updateSave performs.
		case 23:
			if (saving) {
				return;
			}
			if (Keys.pressed(4100)) {
				saveMenuCursor--;
			} else {
				if (Keys.pressed(8448)) {
					saveMenuCursor++;
				} else {
					if (Keys.pressed(327712)) {
						switch (saveMenuCursor) {
						case 0:
							filterItems(forgeItems, 0, 4);
							stateStack.push(state);
							setState((byte) 9);
							break;
						case 1:
							saving = true;
							break;
						}
					} else {
						if (Keys.pressed(131072)) {
							setState((byte) stateStack.pop());
						}
					}
				}
			}
			saveMenuCursor = (saveMenuCursor + 2) % 2;
			break;
		case 24:
			break;
		// Rewards. With room in the bag, confirm pays the gold and the items (from section 3 on)
		// and closes the script. With a full bag, confirm goes to tidying and cancel takes only
		// the gold.
		case 30:
			if (Keys.pressed(327712)) {
				if (bagFull) {
					neatenUi = loadUiNode("NeatenUi");
					stateStack.push(state);
					setState((byte) 17);
				} else {
					if (noticeFlag == 0) {
						noticeFlag = 1;
					}
					if (!bagFull && section > 2) {
						gold += rewardTable[0][1];
						for (int i = 1; i < rewardTable.length; i++) {
							addItem(items, rewardTable[i][0], rewardTable[i][1]);
						}
					}
					bagFull = false;
					helpUi = null;
					script.close();
					setState((byte) stateStack.pop());
				}
			} else {
				if (Keys.pressed(131072)) {
					if (bagFull) {
						gold += rewardTable[0][1];
						bagFull = false;
						helpUi = null;
						script.close();
						setState((byte) stateStack.pop());
					}
				}
			}
			break;
		// Exit screens 31-33 and the quit confirmation 34. Confirming 34 runs loading sequence 6
		// back to the title.
		case 31:
			if (Keys.pressed(131072)) {
				setState((byte) 32);
			} else {
				if (Keys.pressed(65536)) {
					canvas.exitImage = null;
					setState((byte) 5);
				}
			}
			break;
		case 32:
			if (Keys.pressed(65536)) {
				canvas.openPlatformUrl("http://portal.example/more");
			} else {
				if (Keys.pressed(131072)) {
					musicPlayer.stop();
					canvas.requestExit();
				}
			}
			break;
		case 33:
			if (Keys.pressed(65536)) {
				canvas.openPlatformUrl("http://portal.example/more");
			} else {
				if (Keys.pressed(131072)) {
					canvas.exitImage = null;
					setState((byte) 5);
				}
			}
			break;
		case 34:
			if (Keys.pressed(65536)) {
				subState = 6;
				setState((byte) 7);
			} else {
				if (Keys.pressed(131072)) {
					setState((byte) 12);
				}
			}
			break;
		}
	}

	/**
	 * Loads the UI trees the game screens use and builds the two overlay pixel buffers; releaseUi
	 * drops the same trees. Loading sequences call releaseUi and loadUi on separate calls.
	 */
	private void loadUi() {
		rsoftUi = loadUiNode("RsoftUi");
		lsoftUi = loadUiNode("LsoftUi");
		itemIntroUi = loadUiNode("ItemIntroUi");
		pitchOnUi1 = loadUiNode("PitchOnUi1");
		pitchOnUi2 = loadUiNode("PitchOnUi2");
		bottomBorderUi = loadUiNode("BottomBorderUi");
		middleBorderUi = loadUiNode("MiddleBorderUi");
		middleCueUi = loadUiNode("MiddleCueUi");
		shadowPixels = new int[18080];
		for (int i = 0; i < shadowPixels.length; i++) {
			shadowPixels[i] = 0xB3000000;
		}
		ceasisUi = loadUiNode("CeasisUi");
		dealUi = loadUiNode("DealUi");
		inlayUi = loadUiNode("InlayUi");
		pfightUi = loadUiNode("PfightUi");
		efightUi = loadUiNode("EfightUi");
		pefightUi = loadUiNode("PEfightUi");
		// 76800 is 240 x 320, one full screen of half-transparent black (alpha 0x7F).
		dimPixels = new int[76800];
		for (int i = 0; i < dimPixels.length; i++) {
			dimPixels[i] = 0x7F000000;
		}
	}

	private void releaseUi() {
		rsoftUi = null;
		lsoftUi = null;
		itemIntroUi = null;
		pitchOnUi1 = null;
		pitchOnUi2 = null;
		bottomBorderUi = null;
		middleBorderUi = null;
		middleCueUi = null;
		ceasisUi = null;
		dealUi = null;
		inlayUi = null;
		pfightUi = null;
		efightUi = null;
		pefightUi = null;
		Tools.collect();
	}

	/**
	 * The handler and screen size are set again before each load, and the returned tree starts
	 * with its first entry selected.
	 */
	public final UiNode loadUiNode(String name) {
		UiLoader.setHandler(new UiHandler(this));
		UiLoader.setScreenSize(240, 320);
		UiNode holder = loader.load("/UiData/" + name + ".uid");
		holder.selected = 0;
		return holder;
	}

	/**
	 * The tag must exist in target, because the found node is used directly.
	 */
	public static void clearImage(UiNode target, String tag) {
		UiNode node = target.find(tag);
		node.setImage(null);
	}

	public static void setImage(UiNode target, String tag, Image image) {
		UiNode node = target.find(tag);
		node.setImage(image);
	}

	/**
	 * Unlike the two setters above, a missing tag is ignored here.
	 */
	public static void setPosition(UiNode target, String tag, int x, int y) {
		UiNode node = target.find(tag);
		if (node != null) {
			node.x = x;
			node.y = y;
		}
	}

	/**
	 * Loads the title cartoon images and its clip and sprite tables; animSequence picks among the
	 * six sprite groups.
	 */
	private void loadCartoon() {
		cartoonImages = Tools.loadImages("/menucartoon", 2);
		cartoonClips = new short[][] { { 0, 246, 0, 70, 85 }, { 0, 203, 0, 43, 85 },
			{ 0, 194, 0, 9, 85 }, { 0, 151, 0, 43, 85 }, { 0, 82, 0, 69, 85 },
			{ 0, 0, 0, 82, 85 }, { 1, 181, 0, 33, 70 }, { 1, 131, 0, 50, 70 },
			{ 1, 68, 0, 63, 70 }, { 1, 0, 0, 68, 70 } };
		cartoonSprites = new short[][][] {
				{ { 9, 0, -68, -70 }, { 9, 2, 68, -70 }, { 9, 1, -68, 70 },
						{ 9, 3, 68, 70 }, { 5, 0, -41, -43 } },
				{ { 8, 0, -68, -70 }, { 8, 2, 58, -70 }, { 8, 1, -68, 70 },
						{ 8, 3, 58, 70 }, { 4, 0, -40, -42 } },
				{ { 7, 0, -53, -70 }, { 7, 2, 47, -70 }, { 7, 1, -53, 70 },
						{ 7, 3, 47, 70 }, { 3, 0, -25, -42 } },
				{ { 6, 0, -32, -69 }, { 6, 2, 33, -69 }, { 6, 1, -32, 70 },
						{ 6, 3, 33, 70 }, { 2, 0, -4, -42 } },
				{ { 7, 2, 53, -70 }, { 7, 0, -47, -70 }, { 7, 3, 53, 70 },
						{ 7, 1, -47, 70 }, { 1, 0, -18, -42 } },
				{ { 8, 2, 67, -70 }, { 8, 0, -59, -70 }, { 8, 1, -59, 70 },
						{ 8, 3, 67, 70 }, { 0, 0, -30, -42 } } };
	}

	/**
	 * Loads the title menu images, entry strings and arrow; loading sequence 2 releases them when
	 * a game continues.
	 */
	private void loadMenu() {
		Tools.loadShorts(9, 5, "/menu/0.mou");
		menuImages = Tools.loadImages("/menu", 1);
		Tools.loadImage("/menu/huayu.png");
		short[][][] menuData = {
				{ { 6, 0, 27, -135 }, { 6, 3, 116, 185 }, { 6, 0, -106, -135 },
						{ 6, 3, 9, 185 } },
				{ { 6, 0, -171, -135 }, { 6, 3, 187, 185 }, { 6, 0, -35, -135 },
						{ 6, 3, 51, 185 }, { 6, 0, -65, -92 }, { 6, 0, 98, -135 },
						{ 6, 3, -82, 185 } },
				{ { 6, 0, -171, -135 }, { 6, 3, 187, 185 }, { 6, 0, -35, -135 },
						{ 6, 3, 51, 185 }, { 6, 0, 96, -135 }, { 6, 3, -72, 185 } },
				{ { 6, 0, -191, -135 }, { 6, 3, 31, 185 }, { 6, 3, 210, 185 },
						{ 6, 0, -12, -135 }, { 6, 0, 103, -135 }, { 6, 3, -91, 185 } },
				{ { 6, 0, -223, -135 }, { 6, 3, -1, 185 }, { 6, 3, 254, 185 },
						{ 6, 0, 32, -135 } },
				new short[0][],
				{ { 6, 6, -182, 280 }, { 6, 5, 218, -239 } },
				{ { 6, 6, -182, 243 }, { 6, 5, 146, 136 }, { 6, 5, 218, -216 } },
				{ { 5, 0, -102, -105 }, { 4, 0, -102, 49 }, { 4, 0, -103, -34 },
						{ 4, 0, -102, -117 }, { 4, 0, 18, 49 }, { 4, 0, 17, -34 },
						{ 4, 0, 18, -117 }, { 6, 5, 218, -216 }, { 6, 6, -182, 243 },
						{ 6, 5, 168, 133 } },
				{ { 5, 0, -102, -105 }, { 6, 5, 218, -216 }, { 6, 6, -182, 243 },
						{ 6, 5, 147, 132 } },
				{ { 6, 5, 218, -216 }, { 6, 6, -182, 243 }, { 6, 5, 142, 132 },
						{ 5, 0, -102, -105 }, { 8, 0, -46, -201 }, { 7, 0, -60, 142 } },
				{ { 5, 0, -102, -105 }, { 8, 0, -73, -104 }, { 7, 0, -18, -6 },
						{ 6, 5, 218, -216 }, { 6, 5, 172, 152 }, { 6, 6, -148, 243 } },
				{ { 5, 0, -102, -105 }, { 8, 0, -81, -72 }, { 7, 0, -6, -49 },
						{ 6, 5, 217, -216 }, { 6, 6, -149, 243 }, { 6, 5, 171, 151 } },
				{ { 5, 0, -102, -105 }, { 8, 0, -87, -59 }, { 7, 0, 0, -74 },
						{ 6, 5, 218, -216 }, { 6, 6, -150, 243 }, { 6, 5, 170, 153 } },
				{ { 5, 0, -102, -105 }, { 3, 0, -4, -97 }, { 8, 0, -87, -59 },
						{ 7, 0, 0, -74 }, { 6, 5, 218, -216 }, { 6, 5, 174, 151 },
						{ 6, 6, -146, 243 } },
				{ { 5, 0, -102, -105 }, { 3, 0, -4, -97 }, { 2, 0, -3, -80 },
						{ 8, 0, -87, -59 }, { 7, 0, 0, -74 }, { 6, 5, 218, -216 },
						{ 6, 5, 175, 151 }, { 6, 6, -143, 243 } },
				{ { 5, 0, -102, -102 }, { 3, 0, -4, -94 }, { 2, 0, -3, -77 },
						{ 8, 0, -87, -56 }, { 7, 0, 0, -71 }, { 6, 5, 218, -213 },
						{ 6, 5, 169, 156 }, { 6, 6, -151, 246 } },
				{ { 5, 0, -102, -105 }, { 3, 0, -4, -97 }, { 2, 0, -3, -80 },
						{ 1, 0, 24, -91 }, { 8, 0, -87, -59 }, { 7, 0, 0, -74 },
						{ 6, 5, 217, -216 }, { 6, 5, 177, 154 }, { 6, 6, -144, 243 } },
				{ { 5, 0, -102, -105 }, { 3, 0, -4, -97 }, { 2, 0, -3, -80 },
						{ 1, 0, 24, -91 }, { 0, 0, 24, -77 }, { 8, 0, -87, -59 },
						{ 7, 0, 0, -74 }, { 6, 5, 218, -216 }, { 6, 5, 178, 152 },
						{ 6, 6, -142, 243 } },
				{ { 5, 0, -102, -102 }, { 3, 0, -4, -94 }, { 2, 0, -3, -77 },
						{ 1, 0, 24, -88 }, { 0, 0, 24, -74 }, { 8, 0, -87, -56 },
						{ 7, 0, 0, -71 }, { 6, 5, 218, -213 }, { 6, 5, 186, 156 },
						{ 6, 6, -134, 246 } } };
		menuStrings = Tools.loadImages("/menustr", 7);
		arrowImage = Tools.loadImage("/arrow.png");
	}

	/**
	 * Moves a paged cursor back one item and returns {index, page, offset}, keeping index = page -
	 * offset. From index 0 it wraps to the last item: with 8 items and 5 rows that gives index 7,
	 * page 4, offset -3. Stepping back from index 3 on row 0 keeps the row and raises the offset
	 * to -2. An empty list gives 0, 0, 0.
	 */
	private static int[] moveCursorBack(int index, int total, int page,
			int pageSize, int offset) {
		int[] result = { index, page, offset };
		if (index > 0) {
			index--;
			if (page > 0) {
				page--;
			} else {
				offset++;
			}
		} else {
			index = total - 1;
			if (index < 0) {
				index = 0;
			}
			if (total > pageSize) {
				page = pageSize - 1;
				offset = page - index;
			} else {
				page = index;
				offset = 0;
			}
		}
		result[0] = index;
		result[1] = page;
		result[2] = offset;
		return result;
	}

	/**
	 * Moves a paged cursor forward one item, with the same result layout. From index 4 on row 4 of
	 * 5, with 8 items, it gives index 5, page 4, offset -1. Past the last item it wraps to 0, 0,
	 * 0, and an empty list stays at 0, 0, 0.
	 */
	private static int[] moveCursorForward(int index, int total, int page,
			int pageSize, int offset) {
		int[] result = { index, page, offset };
		if (index < total - 1) {
			index++;
			if (page < pageSize - 1) {
				page++;
			} else {
				offset--;
			}
		} else {
			index = 0;
			page = 0;
			offset = 0;
		}
		result[0] = index;
		result[1] = page;
		result[2] = offset;
		return result;
	}

	private void resetCursor() {
		cursorPage = 0;
		cursorIndex = 0;
		cursorOffset = 0;
	}

	/**
	 * Applies a confirmed equip over ten calls of state 20. On call 1 the item moves into the
	 * slot; on call 5 the bonuses precomputed by previewEquip replace battle.bonus and the hero is
	 * refreshed. The two pops at the end skip the inlay list and return to the screen that opened
	 * it.
	 */
	private void updateEquip() {
		if (applying) {
			if (stateTimer < 10) {
				if (stateTimer == 1) {
					equipItem(battle.slots, selectedSlot, inlayItems,
							cursorIndex);
					resetCursor();
				} else if (stateTimer == 5) {
					System.arraycopy(bonusHolder, 0, battle.bonus, 0,
							bonusHolder.length);
					battle.applyBonus();
					if (battle.hero != null) {
						battle.hero.applyLevel(battle.level);
					}
				}
				stateTimer++;
				return;
			}
			applying = false;
			stateTimer = 0;
			// drop the topmost saved state without returning to it
			stateStack.pop();
			setState((byte) stateStack.pop());
		}
	}

	/**
	 * Finds the first map node within 13 pixels of the pick cursor in both directions, skipping
	 * nodes whose code in mapNodes row 2 is -1. It then centres the camera 120 pixels left of the
	 * cursor.
	 */
	private void updatePick() {
		int worldX = camera.toScreenX(pickX);
		battle.view.hoverHit = false;
		int found = -1;
		for (int i = 0; i < battle.nodeCount; i++) {
			if (battle.mapNodes[2][i] != -1
					&& worldX >= battle.mapNodes[0][i] - 13 - battle.view.camera.offsetX
					&& worldX <= battle.mapNodes[0][i] + 13 - battle.view.camera.offsetX
					&& pickY >= battle.mapNodes[1][i] - 13
					&& pickY <= battle.mapNodes[1][i] + 13) {
				battle.view.hoverHit = true;
				found = i;
				break;
			}
		}
		hitIndex = found;
		camera.setOrigin(pickX - 120, 0);
		camera.setClip(0, 0, 300, 320);
	}

	/**
	 * The save runs on frame 8, after the state has been shown. saving blocks this screen's
	 * input until frame 10.
	 */
	private void updateSave() {
		if (saving) {
			if (stateTimer < 10) {
				if (stateTimer == 8) {
					saveGame();
				}
				stateTimer++;
			} else {
				stateTimer = 0;
				saving = false;
			}
		}
	}

	/**
	 * inlayError -1 means the item may go into selectedSlot. Slots 0-3 take only types below 4, and
	 * higher slots take types 4-19. Types of 20 and above give 2, and an empty list gives 3. Only
	 * -1 lets state 16 continue.
	 */
	final void checkEquipSlot() {
		if (inlayItems.size > 0) {
			Item item = (Item) inlayItems.get(cursorIndex);
			if (item.type < 4) {
				if (selectedSlot < 4) {
					inlayError = -1;
				} else {
					inlayError = 0;
				}
			} else {
				if (item.type >= 20) {
					inlayError = 2;
					return;
				}
				if (selectedSlot > 3) {
					inlayError = -1;
				} else {
					inlayError = 1;
				}
			}
		} else {
			inlayError = 3;
		}
	}

	/**
	 * This fills bonusHolder with what the bonuses would be after the candidate goes into
	 * selectedSlot. Gems (types 0-3) add to bonus[type]. Other types add to
	 * bonus[bonusIndex[type]]. The same-kind total excludes the selected slot, and a displaced item
	 * of another kind is subtracted.
	 */
	final void previewEquip() {
		if (inlayItems.size > 0) {
			System.arraycopy(battle.bonus, 0, bonusHolder, 0,
					battle.bonus.length);
			Item item = (Item) inlayItems.get(cursorIndex);
			if (item.type < 4) {
				int sum = 0;
				// Same-type gems in the other gem slots are summed, so the preview starts from
				// them and not from the stored total.
				for (int i = 0; i < 4; i++) {
					if ((i != selectedSlot)
							&& (battle.slots[i][0] != -1)
							&& (item.type == battle.slots[i][0])) {
						sum += battle.slots[i][2];
					}
				}
				bonusHolder[item.type] = (short) sum;
				if (battle.slots[selectedSlot][0] != -1
						&& item.type != battle.slots[selectedSlot][0]) {
					bonusHolder[battle.slots[selectedSlot][0]] -= battle.slots[selectedSlot][2];
				}
				bonusHolder[item.type] += item.value;
			} else {
				int sum = 0;
				for (int i = 4; i < battle.slots.length; i++) {
					if ((i != selectedSlot)
							&& (battle.slots[i][0] != -1)
							&& (bonusIndex[item.type] == bonusIndex[battle.slots[i][0]])) {
						sum += battle.slots[i][2];
					}
				}
				bonusHolder[bonusIndex[item.type]] = (short) sum;
				if (battle.slots[selectedSlot][0] != -1
						&& bonusIndex[item.type] != bonusIndex[battle.slots[selectedSlot][0]]) {
					bonusHolder[bonusIndex[battle.slots[selectedSlot][0]]] -= battle.slots[selectedSlot][2];
				}
				bonusHolder[bonusIndex[item.type]] += item.value;
			}
		}
		// Each stat is the level base plus a flat bonus, raised by a percent bonus. Base 40, flat
		// 10 and percent 20 give 50 + 50*20/100 = 60. Bonuses 8-11 act as the percents, and the
		// fourth stat also adds battle.bonusStats[2].
		previewStats[0] = (short) (battle.levelTable[battle.level][3]
				+ bonusHolder[0] + (battle.levelTable[battle.level][3] + bonusHolder[0])
				* bonusHolder[11] / 100);
		previewStats[1] = (short) (battle.levelTable[battle.level][4]
				+ bonusHolder[1] + (battle.levelTable[battle.level][4] + bonusHolder[1])
				* bonusHolder[9] / 100);
		previewStats[2] = (short) (battle.levelTable[battle.level][5]
				+ bonusHolder[2] + (battle.levelTable[battle.level][5] + bonusHolder[2])
				* bonusHolder[8] / 100);
		previewStats[3] = (short) (battle.levelTable[battle.level][6]
				+ bonusHolder[3] + battle.bonusStats[2] + (battle.levelTable[battle.level][6] + bonusHolder[3])
				* bonusHolder[10] / 100);
		previewStats[4] = (short) bonusHolder[4];
		previewStats[5] = (short) bonusHolder[5];
		previewStats[6] = (short) bonusHolder[6];
		previewStats[7] = (short) bonusHolder[7];
	}

	/**
	 * Moves the item at itemIndex of list into slot slotIndex and removes one matching item from
	 * the bag. A displaced item goes back to the bag, rebuilt from its type and level, and an item
	 * with its stored value is added to list.
	 */
	final void equipItem(int[][] currentSlots, int slotIndex, ObjectList list,
			int itemIndex) {
		Item item = new Item();
		Item target = (Item) list.get(itemIndex);
		removeItem(list, itemIndex);
		if (currentSlots[slotIndex][0] != -1) {
			item.type = (short) currentSlots[slotIndex][0];
			item.level = (short) currentSlots[slotIndex][1];
			item.value = (short) currentSlots[slotIndex][2];
			addItem(items, item.type, item.level);
			list.add(item);
		}
		currentSlots[slotIndex] = new int[] { target.type, target.level,
				target.value };
	}

	private void openItemMenu() {
		if (items.size > 0) {
			Item entry = (Item) items.get(cursorIndex);
			// Types above 19 open the two-choice sub-menu (use or discard). Others get itemMenuKind
			// 0.
			if (entry.type > 19) {
				itemMenuKind = 1;
			} else {
				itemMenuKind = 0;
			}
			subActive = true;
		}
	}

	/**
	 * Runs the sub-menu choice: entry 0 uses the item and entry 1 discards it. Type 20 heals 20%
	 * of stats[3] and type 21 heals 50%, both capped and refused at full health; types 22 and 23
	 * add 50 to bonusStats 2 or 3. Example: stats[3] 300 and hp 250 with type 20 gives 310, capped
	 * to 300.
	 */
	private void useSelectedItem() {
		if (itemMenuKind == 1) {
			switch (subCursor) {
			case 0: {
				Item entry = (Item) items.get(cursorIndex);
				switch (entry.type) {
				case 20:
					if (battle.hero.hp < battle.stats[3]) {
						battle.hero.hp += (battle.stats[3] * 20 / 100);
						if (battle.hero.hp >= battle.stats[3]) {
							battle.hero.hp = battle.stats[3];
						}
						popupActive = true;
						popupType = -2;
						items.remove(cursorIndex);
					} else {
						popupActive = true;
						popupType = 15;
					}
					break;
				case 21:
					if (battle.hero.hp < battle.stats[3]) {
						battle.hero.hp += (battle.stats[3] * 50 / 100);
						if (battle.hero.hp >= battle.stats[3]) {
							battle.hero.hp = battle.stats[3];
						}
						popupActive = true;
						popupType = -3;
						items.remove(cursorIndex);
					} else {
						popupActive = true;
						popupType = 15;
					}
					break;
				case 22:
					battle.bonusStats[2] += 50;
					battle.recalc();
					popupActive = true;
					popupType = 13;
					items.remove(cursorIndex);
					break;
				case 23:
					battle.bonusStats[3] += 50;
					battle.recalc();
					popupActive = true;
					popupType = 14;
					items.remove(cursorIndex);
					break;
				}
				battle.applyBonus();
				break;
			}
			case 1:
				items.remove(cursorIndex);
				popupActive = true;
				popupType = 12;
				break;
			}
		} else {
			// Items without the sub-menu are removed at once.
			itemMenuKind = 0;
			items.remove(cursorIndex);
		}
		if (cursorIndex >= items.size) {
			resetCursor();
		}
	}

	/**
	 * Rebuilds list from the bag with the items whose type is 0 to threshold - 1, in bag order.
	 */
	final void filterItems(ObjectList list, int startWith, int threshold) {
		list.clear();
		for (int i = 0; i < items.size; i++) {
			Item item = (Item) items.get(i);
			if (item.type >= 0 && item.type < threshold) {
				list.add(item);
			}
		}
	}

	/**
	 * Removes the entry at index from list, and from the bag the first item with the same type and
	 * level, which need not be that same entry.
	 */
	private void removeItem(ObjectList list, int index) {
		Item target = (Item) list.get(index);
		for (int i = 0; i < items.size; i++) {
			Item item = (Item) items.get(i);
			if (item.type == target.type && item.level == target.level) {
				items.remove(i);
				break;
			}
		}
		list.remove(index);
	}

	/**
	 * Adds the selected gem's experience. Reaching expForLevel carries the surplus into the next
	 * level, loads the weapon effect, sets chapter to 3 or 4 at levels 3 and 6, and reloads the
	 * hero's skills and stats for the new level.
	 */
	private void upgradeWeapon() {
		Item item = (Item) forgeItems.get(cursorIndex);
		battle.exp += expGain(battle.level, item.level);
		if (battle.exp >= expForLevel(battle.level)) {
			leveledUp = true;
			battle.exp -= expForLevel(battle.level);
			battle.level++;
			loadWeaponEffect();
			if (battle.level == 3) {
				chapter = 3;
			} else {
				if (battle.level == 6) {
					chapter = 4;
				}
			}
			battle.hero.resetSkills();
			battle.hero.loadSkills(battle.level);
			battle.hero.applyLevel(battle.level);
			((Hero) battle.hero).skillFrames = battle.hero.skillSource;
			battle.recalc();
			battle.refreshStats();
		}
		// The consumed gem leaves both forgeItems and the bag. The cursor resets if it now points
		// past the end.
		removeItem(forgeItems, cursorIndex);
		if (cursorIndex >= forgeItems.size) {
			resetCursor();
		}
	}

	/**
	 * Experience needed to leave a level: 50 at level 0, otherwise 100 x level squared - 50, which
	 * gives 50, 350 and 850 for levels 1-3.
	 */
	static int expForLevel(int level) {
		if (level == 0) {
			return 50;
		}
		return level * 100 * level - 50;
	}

	/**
	 * Experience that a gem of level value gives at a level, with base = level - 1 and a floor of
	 * 1. The gain shrinks as battle.exp grows through the need / (exp + need) factor, and is
	 * scaled by 5/4. A result of 0 or less falls back to value. Example: level 2, value 3, exp 0
	 * gives base 1 and factor 10, then 10 x 350 / 350 x 5 / 4 = 12.
	 */
	public final int expGain(int level, int value) {
		int base = level - 1;
		if (base <= 1) {
			base = 1;
		}
		if (base <= 6) {
			if ((12 - (base << 1) + base / 5 + (base / 6 << 1) - ((base << 1) + 1 - value) * 3)
					* base * base * expForLevel(level)
					/ (battle.exp + expForLevel(level)) * 5 / 4 <= 0) {
				return value;
			}
			return (12 - (base << 1) + base / 5 + (base / 6 << 1) - ((base << 1) + 1 - value) * 3)
					* base * base * expForLevel(level)
					/ (battle.exp + expForLevel(level)) * 5 / 4;
		}
		// From level 8 up the factor is value - 13, so gems of level 13 or less give just their
		// own level.
		if ((2 - (15 - value)) * base * base * expForLevel(level)
				/ (battle.exp + expForLevel(level)) * 5 / 4 <= 0) {
			return value;
		}
		return (2 - (15 - value)) * base * base * expForLevel(level)
				/ (battle.exp + expForLevel(level)) * 5 / 4;
	}

	private void handleSellChoice() {
		if (Keys.pressed(65536)) {
			sellConfirm = false;
			Item item = (Item) items.get(cursorIndex);
			// Only types up to 23 can be sold; anything higher is refused with popup 5. saleGold
			// keeps the amount received for the popup.
			if (item.type <= 23) {
				gold += item.sellPrice;
				saleGold = item.sellPrice;
				items.remove(cursorIndex);
				if (cursorIndex >= items.size) {
					resetCursor();
				}
				popupActive = true;
				popupType = 4;
			} else {
				popupActive = true;
				popupType = 5;
			}
		} else {
			if (Keys.pressed(131072)) {
				sellConfirm = false;
			}
		}
	}

	/**
	 * Buys the listed entry at cursorIndex. Gold is checked before bag space (popup 3, then popup
	 * 2). Types 22 and 23 stay listed but gain a level and a higher price with each purchase,
	 * fixed at 16000 from level 5, and the bag receives the raised level.
	 */
	private void buyItem(ObjectList list) {
		Item item = (Item) list.get(cursorIndex);
		if (gold < item.price) {
			popupActive = true;
			popupType = 3;
			return;
		}
		if (items.free() <= 0) {
			popupActive = true;
			popupType = 2;
			return;
		}
		gold -= item.price;
		if (item.type > 21) {
			item.level++;
			if (item.level < 5) {
				item.price = (short) ((500 + (item.type - 22) * 50) * GameScreen.power(
						2, item.level));
			} else {
				item.price = 16000;
			}
		}
		addItem(items, item.type, item.level);
		popupActive = true;
		popupType = 1;
	}

	/**
	 * messageOffset -10 is a message closed by one key. -9 is a two-way confirm where promptChoice
	 * 0 advances the script and 1 cancels it.
	 */
	final void handleOverlayInput() {
		if (canvas.messageOffset == -10) {
			if (Keys.pressed(262176)) {
				canvas.advanceMessage();
				return;
			}
		} else {
			if (canvas.messageOffset == -9) {
				if (Keys.pressed(16400)) {
					promptChoice--;
				} else {
					if (Keys.pressed(32832)) {
						promptChoice++;
					} else {
						if (Keys.pressed(262176)) {
							canvas.resetMessage();
							switch (promptChoice) {
							case 0:
								if (canvas.pendingClose) {
									canvas.pendingClose = false;
									script.next();
								}
								break;
							case 1:
								if (canvas.pendingClose) {
									canvas.pendingClose = false;
									script.cancel();
								}
								break;
							}
							promptChoice = 0;
						} else {
							if (Keys.pressed(131072)) {
								canvas.resetMessage();
								if (canvas.pendingClose) {
									canvas.pendingClose = false;
									promptChoice = 0;
									script.cancel();
								}
							}
						}
					}
				}
				promptChoice = (byte) ((promptChoice + 2) % 2);
			} else {
				if (Keys.pressed(262176)) {
					canvas.advanceMessage();
				}
			}
		}
	}

	/**
	 * A popup stays for ten calls and closes on the eleventh.
	 */
	private void updatePopup() {
		if (popupActive) {
			if (popupTimer < 10) {
				popupTimer++;
				return;
			}
			popupTimer = 0;
			popupActive = false;
		}
	}

	/**
	 * Advances one tick: music follows the pause flag, the current state's logic runs, popups tick
	 * except during fades and loading, and idleTimer cycles.
	 */
	public final void update() {
		if (canvas.paused) {
			musicPlayer.pause();
		} else {
			musicPlayer.resume();
			musicPlayer.update();
		}
		if (!canvas.paused) {
			switch (state) {
			// Splash timing: state 0 moves on once its timer reaches 35. The increment after
			// setState means state 1 starts counting at 1, and it collects garbage before the
			// sound choice.
			case 0:
				if (stateTimer >= 35) {
					setState((byte) 1);
				}
				stateTimer++;
				break;
			case 1:
				stateTimer++;
				if (stateTimer >= 20) {
					Tools.collect();
					setState((byte) 2);
				}
				break;
			// Story scene: map, actors, script, effects, drops and camera update in this order,
			// then the cartoon frame advances.
			case 3:
				mapView.update();
				battle.updateActors();
				script.update();
				battle.updateEffects();
				battle.updateDrops();
				battle.updateCamera();
				script.updateEffects();
				updateStory();
				if (animIndex < animSequence.length - 1) {
					animIndex++;
				} else {
					animIndex = 0;
				}
				break;
			// Intro pages advance by themselves when introTimer reaches the page's limit; the last
			// page enters the town (state 6).
			case 4:
				if (animIndex < animSequence.length - 1) {
					animIndex++;
				} else {
					animIndex = 0;
				}
				switch (introPage) {
				case 0:
					if (introTimer < 75) {
						introTimer++;
						break;
					}
					introPage = 1;
					introTimer = 0;
					introHold = false;
					break;
				case 1:
					if (introTimer < 90) {
						introTimer++;
						break;
					}
					introPage = 2;
					introTimer = 0;
					introHold = false;
					break;
				case 2:
					if (introTimer < 75) {
						introTimer++;
						break;
					}
					introPage = 3;
					introTimer = 0;
					introHold = false;
					break;
				case 3:
					if (introTimer < 80) {
						introTimer++;
						break;
					}
					townView.enter();
					townView.updateView();
					setState((byte) 6);
					break;
				}
				break;
			case 5:
				menuReady = true;
				break;
			// Town: when not fading, it uses the same update order as the story; during a fade
			// only the fade advances.
			case 6:
				if (!fading) {
					townView.update();
					battle.updateActors();
					script.update();
					battle.updateEffects();
					battle.updateDrops();
					battle.updateCamera();
					script.updateEffects();
					updateStory();
					if (canvas.showMarker) {
						if (fadeCount < 3) {
							fadeCount++;
						} else {
							fadeCount = 3;
						}
					}
				} else {
					updateFade();
				}
				break;
			// Loading sequences. Each subState does one step on chosen stateTimer values and
			// changes state once the timer reaches 20, which spreads heavy loading over twenty
			// calls.
			case 7:
				switch (subState) {
				// Sequence 0 is the first boot. It creates Battle, the views and the script, loads
				// images, UI, battle resources, minimap data and menus, and sets up map row 19
				// (stageCode 42), area 11, for the opening story.
				case 0:
					if (stateTimer >= 20) {
						setState((byte) 3);
					} else {
						switch (stateTimer) {
						case 2:
							battle = new Battle(this);
							for (int i = 0; i < battle.slots.length; i++) {
								battle.slots[i] = new int[] { -1, -1, -1 };
							}
							townView = new TownView(this);
							mapView = new MapView(this);
							script = new EventScript(this);
							break;
						case 3:
							mixedImages = Tools.loadImages("/mixed", 32);
							frameImages = Tools.loadImages("/frame", 12);
							letterImages = Tools.loadImages("/letter", 29);
							stateImages = Tools.loadImages("/state", 2);
							fightImages = Tools.loadImages("/fightinterface", 11);
							buttonImages = Tools.loadImages("/button", 12);
							itemImages = Tools.loadImages("/item", 29);
							downtipImages = Tools.loadImages("/downtips", 5);
							break;
						case 4:
							loadUi();
							break;
						case 5:
							battle.loadResources();
							battle.init();
							break;
						case 6:
							battle.minimapImages = Tools.loadImages("/minimap", 10);
							battle.minimapRects = new short[][][] {
									{
											{ 93, 60, 0, 66, 188, 256, 349, 417,
													541, 311, 285 },
											{ 0, 94, 157, 157, 189, 189, 221,
													221, 317, 0, 94 },
											{ 226, 132, 65, 131, 255, 322, 416,
													483, 640, 420, 482 },
											{ 93, 156, 257, 322, 322, 322, 354,
													354, 418, 93, 194 },
											{ 56, 57, 53, 73, 102, 112, 138,
													148, 165, 90, 95 },
											{ 156, 177, 173, 187, 196, 194, 199,
													205, 194, 132, 143 } },
									{
											{ 0, 62, 160, 289, 288, 288, 288,
													447, 480, 511, 383, 383, 126,
													93, 93 },
											{ 415, 253, 160, 125, 184, 267, 362,
													128, 159, 93, 0, 34, 0, 31,
													112 },
											{ 131, 193, 288, 384, 450, 450, 451,
													512, 576, 576, 512, 512, 226,
													256, 192 },
											{ 514, 416, 254, 160, 266, 361, 448,
													192, 295, 160, 33, 128, 31,
													112, 192 },
											{ 165, 168, 171, 192, 214, 215, 216,
													226, 241, 244, 210, 211, 155,
													152, 148 },
											{ 194, 185, 174, 159, 173, 187, 201,
													162, 168, 137, 135, 143, 133,
													142, 151 } },
									{
											{ 320, 256, 127, 0, 127, 0, 0, 97,
													224, 333, 417 },
											{ 288, 224, 288, 160, 224, 352, 32,
													32, 96, 96, 96 },
											{ 456, 383, 256, 127, 256, 160, 96,
													256, 332, 416, 544 },
											{ 416, 352, 352, 352, 288, 416, 128,
													160, 224, 224, 237 },
											{ 209, 195, 175, 162, 179, 169, 128,
													146, 186, 205, 222 },
											{ 124, 108, 105, 102, 94, 115, 40,
													37, 38, 46, 54 } },
									{
											{ 480, 544, 416, 256, 256, 160, 0,
													192, 128, 128, 256, 384, 544 },
											{ 192, 288, 288, 352, 416, 352, 352,
													224, 128, 64, 0, 32, 0 },
											{ 640, 640, 512, 416, 416, 256, 128,
													416, 320, 320, 384, 544, 640 },
											{ 288, 384, 352, 416, 480, 416, 480,
													288, 244, 128, 96, 128, 128 },
											{ 157, 157, 123, 81, 86, 70, 53, 94,
													87, 81, 96, 114, 125 },
											{ 102, 102, 100, 115, 125, 118, 143,
													81, 72, 63, 45, 43, 41 } } };
							// Rows 0 and 1 hold node positions and row 2 the stage code of each
							// node (-1 for none), as used by updatePick and the teleport.
							battle.mapNodes = new short[][] {
									{ 42, 88, 125, 162, 174, 213, 217, 257,
											208, 143, 103, 54, 57, 77, 170,
											236, 102, 143, 187, 258, 226, 165,
											79 },
									{ 166, 197, 192, 211, 162, 159, 220, 174,
											109, 99, 99, 120, 177, 47, 37, 57,
											156, 163, 63, 119, 163, 103, 110 },
									{ 23, 0, 24, 25, 26, 5, 27, 28, 29, 30, 11,
											31, -1, 32, 33, 34, 40, 43, 41, 42,
											-1, -1, -1 },
									{ 0, 0, 1, 2, 3, 4, 5, 5, 5, 8, 9, 10, 11,
											10, 13, 14, 16, 17, 18, 19 },
									{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
											13, 14, 15, 22, 21, 21, 20 } };
							break;
						case 7:
							loadMenu();
							break;
						case 10:
							loadCartoon();
							break;
						case 13:
							stageCode = 42;
							row = 19;
							break;
						case 14:
							col = 11;
							mapView.load();
							battle.init();
							break;
						case 17:
							script.load();
							break;
						}
						stateTimer++;
					}
					break;
				// Sequence 1 starts a new game. It resets the lists, writes the save records with
				// starting values, refills the bag with three type-20 items and loads the first
				// town, ending in the intro (state 4).
				case 1:
					if (stateTimer >= 20) {
						camera.setBounds(0, 0, 240, 320);
						camera.setOrigin(0, 0);
						camera.setClip(0, 0, 240, 320);
						setState((byte) 4);
					} else {
						switch (stateTimer) {
						case 2:
							// a new game overwrites every save record
							script.release();
							// a continue frees the intro, which the new game shows again
							if (cartoonImages == null) {
								loadCartoon();
							}
							// and every new game shows it from its first page
							introPage = 0;
							introTimer = 0;
							if (itemShopItems.size != 0) {
								itemShopItems.clear();
							}
							if (items.size != 0) {
								items.clear();
							}
							for (int i = 0; i < starterIds.length; i++) {
								addItem(itemShopItems, starterIds[i],
										(short) 0);
							}
							battle.nodeStates = new int[] { -2, 1, 0, 0, 0, 0,
									0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0,
									-1, -1, -1 };
							openStore();
							hasSave = 0;
							// Record 1 is written as 0, so hasSave stays 0 until the first real
							// save.
							writeByte((byte) 0, 1);
							writeItems(items, 2);
							writeInts(battle.bonus = new int[12], 3,
									battle.bonus.length);
							if (items.size > 0) {
								items.clear();
							}
							addItem(items, (short) 20, (short) 0);
							addItem(items, (short) 20, (short) 0);
							addItem(items, (short) 20, (short) 0);
							section = 0;
							writeByte((byte) 0, 4);
							stageCode = 22;
							writeByte((byte) 22, 5);
							battle.level = 10;
							writeByte((byte) 10, 6);
							battle.exp = 0;
							writeInt(0, 7);
							// Records 8-14 hold the seven equip slots, each written as three ints
							// of -1 for empty.
							for (int i = 8; i < 15; i++) {
								battle.slots[i - 8] = new int[] { -1, -1, -1 };
								writeInts(battle.slots[i - 8], i,
										battle.slots[i - 8].length);
							}
							// bonusStats is zeroed; entries 0 and 1 later carry hp and rage into
							// record 16.
							writeInts(battle.bonusStats = new int[4], 16, battle.bonusStats.length);
							gold = 0;
							writeInt(0, 17);
							writeInts(battle.nodeStates, 18,
									battle.nodeStates.length);
							writeItems(itemShopItems, 19);
							col = 0;
							writeByte((byte) 0, 20);
							writeBytes(battle.flags = new byte[15], 21);
							writeByte((byte) 0, 24);
							writeInt(0, 25);
							writeInt(0, 26);
							noticeFlag = 0;
							writeByte((byte) 0, 27);
							closeStore();
							stage = stageCode;
							col = 0;
							break;
						case 5:
							townView.load();
							battle.recalc();
							battle.refreshStats();
							break;
						case 13:
							townView.updateView();
							break;
						case 15:
							script.load();
							break;
						case 17:
							// The town is stepped twenty times during loading, before it is first
							// shown.
							for (int i = 0; i < 20; i++) {
								townView.step();
							}
							break;
						}
						stateTimer++;
					}
					break;
				// Sequence 2 continues a saved game: it frees the title assets, loads the records,
				// then loads the town or map the save points to.
				case 2:
					if (stateTimer >= 20) {
						if (stageCode < 23) {
							setState((byte) 6);
						} else {
							enterMap();
						}
					} else {
						switch (stateTimer) {
						case 5:
							if (menuImages != null) {
								menuImages = null;
								menuStrings = null;
								arrowImage = null;
							}
							Tools.collect();
							if (cartoonImages != null) {
								cartoonImages = null;
								cartoonClips = null;
								cartoonSprites = null;
							}
							Tools.collect();
							loadGame();
							// A town stageCode becomes stage; a map one becomes row.
							if (stageCode < 23) {
								stage = stageCode;
							} else {
								row = (byte) (stageCode - 23);
							}
							break;
						case 7:
							if (stageCode < 23) {
								townView.load();
							} else {
								mapView.load();
							}
							break;
						case 9:
							if (stageCode > 22) {
								battle.init();
								setupBattleScene();
							}
							break;
						case 13:
							if (stageCode > 22) {
								battle.hero.x = mapView.areas[col][1][4];
								battle.hero.y = 280;
								battle.hero.facingRight = true;
								battle.hero.setAction((byte) 0, false, true);
							}
							break;
						case 15:
							if (stageCode > 22) {
								battle.loadBackground();
							}
							break;
						case 17:
							script.load();
							break;
						case 18:
							if (stageCode < 23) {
								for (int i = 0; i < 20; i++) {
									townView.step();
								}
							}
							break;
						case 19:
							battle.recalc();
							if (stageCode < 23) {
								townView.updateView();
							} else {
								battle.hero.updateView();
							}
							break;
						}
						stateTimer++;
					}
					break;
				// Sequence 3 enters a town after a fade. Everything is released and reloaded,
				// section 2 resets level, gold and bag, and towns 0, 5 and 11 are saved
				// automatically on call 19.
				case 3:
					if (stateTimer >= 20) {
						fading = true;
						fadeIn = false;
						fadeLevel = 255;
						if (stage != 0 && stage != 5 && stage != 11
								&& !battle.scriptRunning) {
							popupActive = true;
							popupType = -1;
						}
						setState((byte) 6);
					} else {
						switch (stateTimer) {
						case 2:
							script.release();
							townView.release();
							battle.releaseBackground();
							mapView.release();
							battle.clearEnemies();
							battle.reset();
							battle.hero.release();
							stage = stageCode;
							releaseUi();
							break;
						case 3:
							loadUi();
							break;
						case 5:
							if (section == 2) {
								battle.level = 0;
								gold = 300;
								items.clear();
								addItem(items, (short) 20, (short) 0);
								addItem(items, (short) 20, (short) 0);
								addItem(items, (short) 20, (short) 0);
								battle.recalc();
								battle.refreshStats();
							}
							break;
						case 7:
							// Stages 2, 8 and 14 restock gemShopItems from gemShopStock rows 0, 1
							// and 2.
							if (stage == 2) {
								gemShopItems.clear();
								for (int i = 0; i < gemShopStock[0].length; i++) {
									addItem(gemShopItems,
											gemShopStock[0][i][0],
											gemShopStock[0][i][1]);
								}
							} else {
								if (stage == 8) {
									gemShopItems.clear();
									for (int i = 0; i < gemShopStock[1].length; i++) {
										addItem(gemShopItems,
												gemShopStock[1][i][0],
												gemShopStock[1][i][1]);
									}
								} else {
									if (stage == 14) {
										gemShopItems.clear();
										for (int i = 0; i < gemShopStock[2].length; i++) {
											addItem(gemShopItems,
													gemShopStock[2][i][0],
													gemShopStock[2][i][1]);
										}
									}
								}
							}
							break;
						case 10:
							townView.load();
							break;
						case 16:
							// A position left by the script puts the last town NPC back where it
							// was; it is used once and then cleared.
							if (script.savedPosition != null) {
								townView.npcs[townView.npcs.length - 1].x = script.savedPosition[0];
								townView.npcs[townView.npcs.length - 1].y = script.savedPosition[1];
								townView.npcs[townView.npcs.length - 1].direction = (byte) script.savedPosition[2];
								Battle.place(townView.npcs[townView.npcs.length - 1]);
								script.savedPosition = null;
							}
							townView.updateView();
							break;
						case 17:
							script.load();
							break;
						case 18:
							for (int i = 0; i < 20; i++) {
								townView.step();
							}
							break;
						case 19:
							canvas.showMarker = false;
							if (stage == 0 || stage == 5 || stage == 11) {
								saveGame();
							}
							break;
						}
						stateTimer++;
					}
					break;
				// Sequence 4 loads a new map row, taking arrivalArea as the area when one was set.
				case 4:
					if (stateTimer >= 20) {
						canvas.showMarker = false;
						popupActive = true;
						popupType = -1;
						enterMap();
					} else {
						switch (stateTimer) {
						case 2:
							mapView.release();
							battle.clearEnemies();
							battle.reset();
							battle.hero.release();
							script.release();
							townView.release();
							battle.releaseBackground();
							row = (byte) (stageCode - 23);
							if (arrivalAreaSet) {
								col = arrivalArea;
								arrivalAreaSet = false;
							}
							mapView.bossMode = false;
							releaseUi();
							break;
						case 3:
							loadUi();
							break;
						case 5:
							battle.hero.locked = false;
							mapView.load();
							break;
						case 7:
							battle.init();
							break;
						case 10:
							setupBattleScene();
							break;
						case 15:
							battle.loadBackground();
							break;
						case 16:
							restoreSavedPosition();
							battle.hero.updateView();
							break;
						case 17:
							script.load();
							break;
						}
						stateTimer++;
					}
					break;
				// Sequence 5 moves to the next area of the same map. Boss areas set up the boss,
				// other areas load enemies and odds, and the script resumes.
				case 5:
					if (stateTimer >= 20) {
						enterMap();
					} else {
						switch (stateTimer) {
						case 1:
							battle.releaseBackground();
							break;
						case 6:
							battle.hero.locked = false;
							// Normally the next area comes from the exit just used. A set arrival
							// overrides it with arrivalArea.
							if (!arrivalAreaSet) {
								// areas[col][0] lists the area that each exit leads to.
								col = (byte) mapView.areas[col][0][mapView.exitIndex];
							} else {
								col = arrivalArea;
								arrivalAreaSet = false;
							}
							break;
						case 12:
							battle.reset();
							battle.enterArea(row, col);
							// Boss areas are those whose kind in areas[col][1][0] is 3.
							if (mapView.areas[col][1][0] == 3) {
								battle.hero.fighting = false;
								battle.setupBoss(row, col);
								battle.placeBoss(row, col);
							} else {
								if (battle.actors == null) {
									battle.actors = new ObjectList();
									battle.actors.add(battle.hero);
								}
								battle.loadEnemies();
								battle.cleared = false;
								battle.hero.fighting = true;
								battle.hero.hurt = false;
								loadOdds();
							}
							break;
						case 14:
							battle.loadBackground();
							break;
						case 16:
							restoreSavedPosition();
							battle.hero.updateView();
							break;
						case 17:
							script.resume();
							break;
						}
						stateTimer++;
					}
					break;
				// Sequence 6 returns to the title: it clears stateStack, releases the game views
				// and reloads the menu.
				case 6:
					if (stateTimer >= 20) {
						canvas.showMarker = false;
						setState((byte) 5);
					} else {
						switch (stateTimer) {
						case 2:
							stateStack.top = -1;
							script.release();
							townView.release();
							battle.releaseBackground();
							mapView.release();
							battle.reset();
							break;
						case 5:
							menuReady = false;
							if (hasSave == 1) {
								menuCursor = 6;
							} else {
								menuCursor = 0;
							}
							break;
						case 9:
							stateStack.top = -1;
							camera.setBounds(0, 0, 240, 320);
							camera.setOrigin(0, 0);
							camera.setClip(0, 0, 240, 320);
							break;
						case 15:
							loadMenu();
							break;
						}
						stateTimer++;
					}
					break;
				// Sequence 7 finishes a teleport to stageCode. A town loads directly; a map starts
				// in the first area whose areas[i][1][1] is 1, with the hero at that area's start
				// position.
				case 7:
					if (stateTimer >= 20) {
						townView.transitioning = false;
						if (stageCode < 23) {
							fading = true;
							fadeIn = false;
							fadeLevel = 255;
							setState((byte) 6);
						} else {
							enterMap();
						}
					} else {
						switch (stateTimer) {
						case 5:
							script.release();
							townView.release();
							battle.releaseBackground();
							mapView.release();
							battle.reset();
							battle.clearEnemies();
							break;
						case 10:
							if (stageCode < 23) {
								stage = stageCode;
								townView.load();
							} else {
								row = (byte) (stageCode - 23);
								col = 0;
								mapView.load();
								int found = -1;
								for (int i = 0; i < mapView.areas.length; i++) {
									if (mapView.areas[i][1][1] == 1) {
										found = i;
										break;
									}
								}
								col = (byte) found;
							}
							break;
						case 15:
							if (stageCode < 23) {
								for (int i = 0; i < 20; i++) {
									townView.step();
								}
								townView.updateView();
							} else {
								battle.init();
								battle.loadBackground();
								setupBattleScene();
								battle.hero.x = mapView.areas[col][1][2];
								battle.hero.y = mapView.areas[col][1][3];
								battle.hero.facingRight = true;
								battle.hero.setAction((byte) 0, false, true);
								battle.hero.updateView();
							}
							break;
						case 17:
							script.load();
							break;
						case 19:
							if ((stageCode == 0 || stageCode == 5 || stageCode == 11)
									&& !battle.scriptRunning) {
								saveGame();
							}
							break;
						}
						stateTimer++;
					}
					break;
				// Sequence 8 puts the hero back in the town with 30% of maxHp (150 of 500, for
				// example) and rage from the level table plus bonusStats[3].
				case 8:
					if (stateTimer >= 20) {
						canvas.showMarker = false;
						fading = true;
						fadeIn = false;
						fadeLevel = 255;
						setState((byte) 6);
					} else {
						switch (stateTimer) {
						case 2:
							script.release();
							townView.release();
							battle.releaseBackground();
							mapView.release();
							battle.clearEnemies();
							battle.reset();
							stage = stageCode;
							break;
						case 5:
							battle.hero.hp = (short) (battle.hero.maxHp * 30 / 100);
							battle.hero.rage = (short) (battle.levelTable[battle.level][7] + battle.bonusStats[3]);
							break;
						case 10:
							townView.load();
							break;
						case 16:
							townView.updateView();
							break;
						case 17:
							script.load();
							break;
						case 18:
							for (int i = 0; i < 20; i++) {
								townView.step();
							}
							break;
						}
						stateTimer++;
					}
					break;
				}
				break;
			// Map play: logic stops while mapView is paused, and during a fade only the fade runs.
			case 8:
				if (!fading) {
					if (!mapView.paused) {
						mapView.update();
						battle.updateActors();
						script.update();
						battle.updateEffects();
						battle.updateDrops();
						battle.updateCamera();
						script.updateEffects();
						updateWait();
					}
				} else {
					updateFade();
				}
				break;
			// Forging over ten calls: the gem is consumed on call 3 and the forge list is rebuilt
			// on call 5. A level-up then plays the weapon effect (state 24).
			case 9:
				if (fusing) {
					if (stateTimer < 10) {
						if (stateTimer == 3) {
							upgradeWeapon();
						} else {
							if (stateTimer == 5) {
								filterItems(forgeItems, 0, 4);
							}
						}
						stateTimer++;
					} else {
						fusing = false;
						stateTimer = 0;
						if (leveledUp) {
							resetCursor();
							setState((byte) 24);
						}
					}
				}
				break;
			case 11:
			case 16:
				updateWait();
				script.update();
				break;
			case 20:
				updateEquip();
				updateWait();
				script.update();
				break;
			case 21:
				updatePick();
				break;
			case 23:
				updateSave();
				break;
			case 24:
				updateWeaponEffect();
				break;
			}
			// Popups do not time out during fades or loading.
			if (!fading && state != 7) {
				updatePopup();
			}
			if (idleTimer < 60) {
				idleTimer++;
			} else {
				idleTimer = 0;
			}
		}
	}

	/**
	 * Loads the weapon effect images and layout tables and picks the two weapon images for the
	 * level change. It runs right after battle.level has been raised.
	 */
	final void loadWeaponEffect() {
		weaponImages = Tools.loadImages("/weapon", 8);
		weaponMap = Tools.loadShorts(12, 5, "/weapon/7.mou");
		weaponSprites = new short[][][] {
				{ { 10, 0, -18, -48 }, { 8, 0, 0, 0 }, { 8, 2, 0, 0 },
						{ 8, 1, 0, 0 }, { 8, 3, 0, 0 } },
				{ { 9, 5, 0, 0 }, { 9, 3, 0, 0 }, { 9, 0, 0, 0 }, { 9, 1, 0, 0 } },
				{ { 4, 0, -46, 0 }, { 4, 2, 46, 0 }, { 4, 7, 0, 45 },
						{ 4, 1, -46, -1 }, { 4, 3, 46, -1 }, { 4, 6, 0, 45 },
						{ 4, 4, 1, -47 }, { 4, 5, -1, -47 } },
				{ { 11, 0, -18, -48 }, { 6, 0, 16, -62 }, { 6, 3, -10, 66 },
						{ 2, 0, 25, -51 }, { 2, 3, -20, 53 }, { 2, 5, -43, -35 },
						{ 2, 6, 35, 36 }, { 5, 0, -29, -27 }, { 5, 3, 30, 27 },
						{ 3, 0, -40, -79 }, { 3, 0, -22, -71 }, { 3, 0, -42, -48 },
						{ 3, 0, 9, -66 }, { 3, 0, 27, -37 }, { 3, 0, 20, -5 },
						{ 3, 0, 5, 13 }, { 3, 0, -26, 14 }, { 3, 0, -46, 0 },
						{ 3, 0, 17, 20 }, { 3, 0, 2, -54 }, { 3, 0, -36, -61 },
						{ 3, 0, 37, -9 }, { 3, 0, -53, -46 }, { 1, 0, -42, -56 },
						{ 1, 0, 31, -51 }, { 1, 0, 38, -20 }, { 1, 0, 33, 14 },
						{ 1, 0, -57, -2 }, { 1, 0, -40, -9 }, { 1, 0, -6, -50 },
						{ 1, 0, -26, 1 }, { 1, 0, -34, -3 }, { 1, 0, 25, -12 },
						{ 1, 0, 0, 25 }, { 1, 0, -55, 27 }, { 1, 0, 13, 43 },
						{ 1, 0, 54, -34 }, { 1, 0, -60, -51 }, { 0, 0, -63, 10 },
						{ 0, 0, -57, -36 }, { 0, 0, -70, -38 }, { 0, 0, 20, -75 },
						{ 0, 0, 46, 21 }, { 0, 0, 46, 32 }, { 0, 0, -43, 53 },
						{ 0, 0, 24, 60 }, { 0, 0, 52, -47 }, { 0, 0, 60, -45 },
						{ 1, 0, -4, 33 }, { 0, 0, -76, -18 }, { 0, 0, 62, 14 },
						{ 0, 0, -11, -89 }, { 3, 0, -1, -83 }, { 3, 0, -63, -72 },
						{ 3, 0, 43, -49 }, { 1, 0, 53, 23 }, { 3, 0, 34, 44 },
						{ 3, 0, -10, 54 }, { 3, 0, -79, 25 }, { 3, 0, -72, -14 },
						{ 3, 0, -40, 29 }, { 3, 0, -56, -28 }, { 3, 0, -94, -24 },
						{ 1, 0, -88, 3 }, { 1, 0, 60, -11 }, { 1, 0, 72, 20 },
						{ 3, 0, 52, -10 }, { 1, 0, -16, 48 }, { 3, 0, -41, 48 } },
				{ { 6, 0, 24, -81 }, { 6, 3, -16, 82 }, { 2, 0, 33, -67 },
						{ 2, 3, -36, 83 }, { 2, 5, -61, -44 }, { 3, 0, -24, -71 },
						{ 3, 0, -49, -37 }, { 3, 0, 38, -29 }, { 3, 0, 28, 0 },
						{ 3, 0, 11, 18 }, { 3, 0, -33, 22 }, { 3, 0, 6, -49 },
						{ 3, 0, -43, -51 }, { 3, 0, 46, -9 }, { 1, 0, -49, -52 },
						{ 1, 0, 39, -45 }, { 1, 0, 47, -11 }, { 1, 0, -69, -2 },
						{ 1, 0, -50, -10 }, { 1, 0, -36, 5 }, { 1, 0, -46, 2 },
						{ 1, 0, 35, -14 }, { 1, 0, 1, 35 }, { 0, 0, -79, 11 },
						{ 0, 0, -66, -28 }, { 0, 0, -83, -28 }, { 0, 0, 22, -73 },
						{ 0, 0, 59, 27 }, { 0, 0, 57, 41 }, { 0, 0, -50, 63 },
						{ 0, 0, 29, 69 }, { 0, 0, 59, -40 }, { 0, 0, 72, -38 },
						{ 7, 0, -102, 15 }, { 7, 3, 91, -4 }, { 7, 6, 12, 89 },
						{ 7, 5, -5, -96 }, { 1, 0, 19, -53 }, { 0, 0, -63, 43 },
						{ 0, 0, 20, 52 }, { 0, 0, 47, 22 }, { 0, 0, 68, -23 },
						{ 0, 0, -64, -44 }, { 0, 0, -38, -69 }, { 1, 0, -61, 10 },
						{ 1, 0, 32, 34 }, { 1, 0, -60, -28 }, { 0, 0, 1, -47 },
						{ 0, 0, 40, -26 }, { 0, 0, 38, -21 }, { 0, 0, 35, -31 },
						{ 1, 0, 28, 24 }, { 1, 0, 44, 26 }, { 0, 0, -47, 9 },
						{ 0, 0, -39, -2 }, { 11, 0, -18, -48 } },
				{ { 1, 0, -57, -60 }, { 1, 0, 65, -10 }, { 1, 0, -85, -1 },
						{ 1, 0, -66, -9 }, { 1, 0, -48, 6 }, { 1, 0, 46, -14 },
						{ 1, 0, 3, 49 }, { 0, 0, -92, 14 }, { 0, 0, -75, -32 },
						{ 0, 0, -97, -32 }, { 0, 0, 28, -80 }, { 0, 0, 69, 33 },
						{ 0, 0, 70, 47 }, { 0, 0, -57, 72 }, { 0, 0, 34, 79 },
						{ 0, 0, 66, -47 }, { 0, 0, 83, -43 }, { 1, 0, 24, -62 },
						{ 0, 0, -72, 55 }, { 0, 0, 23, 64 }, { 0, 0, 52, 28 },
						{ 0, 0, 83, -26 }, { 0, 0, -73, -50 }, { 0, 0, -44, -82 },
						{ 1, 0, -78, 20 }, { 1, 0, 46, 48 }, { 0, 0, 3, -63 },
						{ 0, 0, 47, -29 }, { 0, 0, 44, -22 }, { 0, 0, 44, -36 },
						{ 1, 0, 35, 35 }, { 1, 0, 56, 35 }, { 0, 0, -61, 8 },
						{ 0, 0, -48, -4 }, { 1, 0, -23, -79 }, { 1, 0, 16, -54 },
						{ 1, 0, 56, -28 }, { 1, 0, 68, 2 }, { 1, 0, -33, 41 },
						{ 1, 0, -55, -35 }, { 0, 0, 50, -50 }, { 0, 0, 55, 18 },
						{ 0, 0, -53, 7 }, { 0, 0, 27, 45 }, { 0, 0, -42, -47 },
						{ 0, 0, -67, -31 }, { 11, 0, -18, -48 } },
				{ { 1, 0, -86, -10 }, { 1, 0, -73, 13 }, { 1, 0, 62, -16 },
						{ 0, 0, -92, -41 }, { 0, 0, 34, -88 }, { 0, 0, 84, 36 },
						{ 0, 0, 77, -56 }, { 0, 0, -87, 68 }, { 0, 0, 28, 77 },
						{ 0, 0, 63, 34 }, { 0, 0, -91, -62 }, { 0, 0, 8, -77 },
						{ 0, 0, 56, -36 }, { 0, 0, 57, -31 }, { 0, 0, 49, -42 },
						{ 1, 0, 45, 46 }, { 0, 0, -79, 9 }, { 0, 0, -66, -6 },
						{ 1, 0, 21, -63 }, { 1, 0, -45, 58 }, { 1, 0, -73, -47 },
						{ 0, 0, 59, -60 }, { 0, 0, 64, 26 }, { 0, 0, -71, 9 },
						{ 0, 0, 34, 60 }, { 0, 0, -53, -58 }, { 0, 0, -83, -37 },
						{ 0, 0, 34, -68 }, { 0, 0, 84, -10 }, { 0, 0, 89, 7 },
						{ 0, 0, 74, -33 }, { 0, 0, 73, 48 }, { 0, 0, 62, 63 },
						{ 0, 0, -97, 32 }, { 0, 0, -98, 3 }, { 0, 0, -27, -97 },
						{ 0, 0, -67, -72 }, { 11, 0, -18, -48 } },
				{ { 0, 0, -94, -42 }, { 0, 0, 37, -93 }, { 0, 0, 90, 38 },
						{ 0, 0, 84, -58 }, { 0, 0, -92, 71 }, { 0, 0, -82, 11 },
						{ 0, 0, -70, -5 }, { 0, 0, 71, 29 }, { 0, 0, -75, 10 },
						{ 0, 0, -55, -60 }, { 0, 0, -83, -40 }, { 0, 0, 80, -35 },
						{ 0, 0, -71, -73 }, { 0, 0, -43, 67 }, { 0, 0, -82, -5 },
						{ 0, 0, -71, -46 }, { 11, 0, -18, -48 } },
				{ { 10, 0, -18, -48 } }, { { 10, 0, -18, -47 } },
				{ { 10, 0, -18, -45 } }, { { 10, 0, -18, -42 } },
				{ { 10, 0, -18, -40 } }, { { 10, 0, -18, -39 } },
				{ { 11, 0, -18, -48 } }, { { 11, 0, -18, -47 } },
				{ { 11, 0, -18, -45 } }, { { 11, 0, -18, -42 } },
				{ { 11, 0, -18, -40 } }, { { 11, 0, -18, -39 } } };
		weaponIcons = new Image[3];
		weaponStep = 0;
		weaponIcons[0] = weaponImages[7];

		// With weaponLoadSwap set, the icons use the current level and level 2, the level is set
		// to 2, and the flag clears.
		if (weaponLoadSwap) {
			weaponIcons[1] = weaponImages[battle.levelTable[battle.level][0]];
			weaponIcons[2] = weaponImages[battle.levelTable[2][0]];
			battle.level = 2;
			weaponLoadSwap = false;
		} else {
			weaponIcons[1] = weaponImages[battle.levelTable[battle.level - 1][0]];
			weaponIcons[2] = weaponImages[battle.levelTable[battle.level][0]];
		}
	}

	/**
	 * The effect advances one frame per entry of weaponSequence. The weapon images are released
	 * before state 22 is shown.
	 */
	private void updateWeaponEffect() {
		if (weaponStep < weaponSequence.length - 1) {
			weaponStep++;
		} else {
			for (int i = 0; i < weaponImages.length; i++) {
				weaponImages[i] = null;
			}
			weaponImages = null;
			weaponMap = null;
			weaponSprites = null;
			for (int i = 0; i < weaponIcons.length; i++) {
				weaponIcons[i] = null;
			}
			weaponIcons = null;
			Tools.collect();
			setState((byte) 22);
		}
	}

	/**
	 * Prepares the current area. Boss areas get the boss and a wave size of 40, with the hero not
	 * fighting; other areas load and spawn enemies and load the area's drop odds.
	 */
	private void setupBattleScene() {
		battle.reset();
		battle.enterArea(row, col);
		if (mapView.areas[col][1][0] == 3) {
			battle.hero.fighting = false;
			battle.waveSize = 40;
			battle.setupBoss(row, col);
			battle.placeBoss(row, col);
		} else {
			if (battle.actors == null) {
				battle.actors = new ObjectList();
				battle.actors.add(battle.hero);
			}
			battle.loadEnemies();
			battle.spawnEnemies();
			loadOdds();
		}
	}

	/**
	 * Puts the hero at a position left by the script; entry 2 equal to 1 means facing left. The
	 * position is used once.
	 */
	private void restoreSavedPosition() {
		if (script.savedPosition != null) {
			battle.hero.x = script.savedPosition[0];
			battle.hero.y = script.savedPosition[1];
			battle.hero.facingRight = !(script.savedPosition[2] == 1);
			battle.hero.setAction((byte) 0, false, true);
			script.savedPosition = null;
		}
	}

	/**
	 * Starts a fade down from 255 and enters map play with the shop modes reset and the hero idle.
	 */
	private void enterMap() {
		fading = true;
		fadeIn = false;
		fadeLevel = 255;
		buyMode = 0;
		menuChoice = -1;
		battle.hero.setAction((byte) 0, false, true);
		setState((byte) 8);
	}

	/**
	 * Input is dropped while fading. A rising fade ends by picking the next loading sequence: in a
	 * map, 5 for the next area unless mapChangePending asks for 4; in a town, 3. A falling fade
	 * ends by freeing fadeBuffer.
	 */
	private void updateFade() {
		Keys.clear();
		if (fadeIn) {
			if (fadeLevel < 255) {
				fadeLevel += fadeStep;
			} else {
				fading = false;
				if (stageCode > 22) {
					if (state == 8 && !mapChangePending) {
						subState = 5;
					} else {
						subState = 4;
						if (mapChangePending) {
							mapChangePending = false;
						}
					}
				} else {
					subState = 3;
				}
				setState((byte) 7);
			}
		} else {
			if (fadeLevel > 0) {
				fadeLevel -= fadeStep;
			} else {
				fading = false;
				arrivalAreaSet = false;
				fadeBuffer = null;
				Tools.collect();
			}
		}
	}

	/**
	 * Story card: upperAlpha fades in by 15 per call (17 calls from 0 to 255), then out by
	 * fadeStep along with storyOffset, and then the card is dropped and the script advances. With
	 * storyFadeOut set it only fades out and advances the script once.
	 */
	private void updateStory() {
		if (canvas.mapName != null) {
			if (canvas.storyFadeOut) {
				if (canvas.upperAlpha > 0) {
					canvas.upperAlpha -= 15;
				} else {
					// cardAdvanced stops the fade-out branch from advancing the script more than
					// once.
					if (!cardAdvanced) {
						script.next();
						cardAdvanced = true;
					}
				}
			} else {
				if (canvas.upperAlpha < 255 && canvas.storyFadeIn) {
					canvas.upperAlpha += 15;
				} else {
					canvas.storyFadeIn = false;
					if (canvas.upperAlpha > 0) {
						canvas.upperAlpha -= fadeStep;
						canvas.storyOffset -= fadeStep;
					} else {
						canvas.screenBuffer = null;
						canvas.mapName = null;
						Tools.collect();
						script.next();
					}
				}
			}
		}
	}

	private void updateWait() {
		if (waitActive) {
			if (waitTicks > 0) {
				waitTicks--;
			} else {
				waitActive = false;
				script.next();
			}
		}
	}

	/**
	 * A newly created store gets record 1 set to 0, meaning there is no save.
	 */
	private void openStore() {
		if (openRecordStore("daohun2_qq", 30) == 1)
			writeByte((byte) 0, 1);
	}

	/**
	 * The record map is: 1 has-save flag, 2 bag items, 3 bonus array, 4 section, 5 stageCode, 6
	 * level, 7 exp, 8-14 the seven equip slots, 16 bonusStats, 17 gold, 18 nodeStates, 19
	 * itemShopItems, 20 col, 21 flags, 24 chapter, 25-26 town position, 27 notice flag. loadGame
	 * reads the same ids.
	 */
	private void saveGame() {
		openStore();
		if (hasSave == 0) {
			hasSave = 1;
		}
		// hp and rage travel in bonusStats 0 and 1, so record 16 stores them.
		battle.bonusStats[0] = battle.hero.hp;
		battle.bonusStats[1] = battle.hero.rage;
		writeByte(hasSave, 1);
		writeItems(items, 2);
		writeInts(battle.bonus, 3, battle.bonus.length);
		writeByte(section, 4);
		writeByte(stageCode, 5);
		writeByte(battle.level, 6);
		writeInt(battle.exp, 7);
		for (int i = 8; i < 15; i++) {
			writeInts(battle.slots[i - 8], i, battle.slots[i - 8].length);
		}
		writeInts(battle.bonusStats, 16, battle.bonusStats.length);
		writeInt(gold, 17);
		writeInts(battle.nodeStates, 18, battle.nodeStates.length);
		writeItems(itemShopItems, 19);
		writeByte(col, 20);
		writeBytes(battle.flags, 21);
		writeByte(chapter, 24);
		// The town position is saved only in towns, since it comes from the last town NPC.
		if (stageCode < 23) {
			writeInt(townView.npcs[townView.npcs.length - 1].x, 25);
			writeInt(townView.npcs[townView.npcs.length - 1].y, 26);
		}
		noticeFlag = 0;
		writeByte((byte) 0, 27);
		popupActive = true;
		popupType = 6;
		closeStore();
	}

	private void loadGame() {
		if (itemShopItems.size != 0) {
			itemShopItems.clear();
		}
		if (items.size != 0) {
			items.clear();
		}
		openStore();
		readItems(items, 2);
		// Array lengths come from the arrays that battle already holds.
		battle.bonus = readIntArray(3, battle.bonus.length);
		section = readByte(4);
		stageCode = readByte(5);
		battle.level = readByte(6);
		battle.exp = readInt(7);
		for (int i = 8; i < 15; i++) {
			battle.slots[i - 8] = readIntArray(i, battle.slots[i - 8].length);
		}
		battle.bonusStats = readIntArray(16, battle.bonusStats.length);
		gold = readInt(17);
		battle.nodeStates = readIntArray(18, battle.nodeStates.length);
		readItems(itemShopItems, 19);
		col = readByte(20);
		readRecord(21);
		battle.flags = recordBuffer;
		chapter = readByte(24);
		if (stageCode < 23) {
			savedX = readInt(25);
			savedY = readInt(26);
		}
		noticeFlag = readByte(27);

		closeStore();
		// hp and rage come back out of bonusStats 0 and 1.
		battle.hero.hp = (short) battle.bonusStats[0];
		battle.hero.rage = (short) battle.bonusStats[1];
		closeStore();
	}

	/**
	 * Returns 0 when the store exists, and 1 when it was created with recordCount one-byte records
	 * set to 0 (record ids 1 to recordCount). It returns 2 when creation failed.
	 */
	private byte openRecordStore(String recordName, int recordCount) {
		try {
			recordStore = RecordStore.openRecordStore(recordName, false);
			return 0;
		} catch (RecordStoreException e1) {
			try {
				recordStore = RecordStore.openRecordStore(recordName, true);
				recordBuffer = new byte[1];
				recordBuffer[0] = 0;
				for (int i = 0; i < recordCount; i++) {
					recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
				}
				return 1;
			} catch (Exception e2) {
				System.out.println("Creat new store error");
				return 2;
			}
		}
	}

	/**
	 * Errors while closing are ignored.
	 */
	private void closeStore() {
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Writes the list size as an int, then five shorts per item (type, level, value, price, sell
	 * price), so 3 items take 4 + 30 = 34 bytes. readItems reads the same layout.
	 */
	private void writeItems(ObjectList list, int recordIndex) {
		ByteArrayOutputStream arrayOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(arrayOut);
		try {
			dataOut.writeInt(list.size);
			for (int i = 0; i < list.size; i++) {
				Item item = (Item) list.get(i);
				dataOut.writeShort(item.type);
				dataOut.writeShort(item.level);
				dataOut.writeShort(item.value);
				dataOut.writeShort(item.price);
				dataOut.writeShort(item.sellPrice);
			}
			recordStore.setRecord(recordIndex, arrayOut.toByteArray(), 0,
					arrayOut.toByteArray().length);
			dataOut.flush();
			dataOut.close();
			arrayOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the items read from the record to list; callers clear the list first.
	 */
	private void readItems(ObjectList list, int recordIndex) {
		readRecord(recordIndex);
		try {
			int count = recordReader.readInt();
			for (int i = 0; i < count; i++) {
				Item item = new Item();
				item.type = recordReader.readShort();
				item.level = recordReader.readShort();
				item.value = recordReader.readShort();
				item.price = recordReader.readShort();
				item.sellPrice = recordReader.readShort();
				list.add(item);
			}
			recordReader.close();
			recordBytes.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the record into recordBuffer and opens recordReader over it; the other readers use
	 * these shared fields.
	 */
	private void readRecord(int recordIndex) {
		try {
			recordBuffer = null;
			recordBuffer = recordStore.getRecord(recordIndex);
			recordBytes = new ByteArrayInputStream(recordBuffer);
			recordReader = new DataInputStream(recordBytes);
		} catch (Exception e) {
		}
	}

	private int readInt(int recordIndex) {
		readRecord(recordIndex);
		try {
			return recordReader.readInt();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Decodes length big-endian ints of four bytes each, matching writeInts: bytes 0, 0, 1, 44
	 * give 300.
	 */
	private int[] readIntArray(int recordIndex, int length) {
		readRecord(recordIndex);
		int[] result = new int[length];
		try {
			for (int i = 0; i < length; i++) {
				result[i] = ((0xff & recordBuffer[i * 4]) << 24)
						| ((0xff & recordBuffer[i * 4 + 1]) << 16)
						| ((0xff & recordBuffer[i * 4 + 2]) << 8)
						| (0xff & recordBuffer[i * 4 + 3]);
			}
			return result;
		} catch (Exception e) {
			System.out.println("get ints data error");
			return null;
		}
	}

	/**
	 * Returns the first byte of the record; one-byte records hold flags and small numbers.
	 */
	private byte readByte(int recordIndex) {
		readRecord(recordIndex);
		return recordBuffer[0];
	}

	/**
	 * Stores the value as four big-endian bytes through DataOutputStream.
	 */
	private void writeInt(int value, int recordIndex) {
		ByteArrayOutputStream arrayOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(arrayOut);
		try {
			dataOut.writeInt(value);
			dataOut.flush();
			recordStore.setRecord(recordIndex, arrayOut.toByteArray(), 0,
					arrayOut.toByteArray().length);
		} catch (Exception e) {
			System.out.println("write int error");
		}
	}

	/**
	 * Packs the first length values big-endian, four bytes each (300 becomes 0, 0, 1, 44), and
	 * stores them as one record. recordBuffer is reused as the work buffer.
	 */
	private void writeInts(int[] values, int recordIndex, int length) {
		recordBuffer = new byte[length * 4];
		try {
			for (int i = 0; i < length; i++) {
				recordBuffer[i * 4] = (byte) (values[i] >> 24);
				recordBuffer[i * 4 + 1] = (byte) (values[i] >>> 16);
				recordBuffer[i * 4 + 2] = (byte) (values[i] >>> 8);
				recordBuffer[i * 4 + 3] = (byte) (values[i]);
			}
			writeBytes(recordBuffer, recordIndex);
		} catch (Exception e) {
			System.out.println("write ints error");
		}
	}

	private void writeByte(byte value, int recordIndex) {
		byte[] buffer = new byte[1];
		buffer[0] = value;
		try {
			recordStore.setRecord(recordIndex, buffer, 0, 1);
		} catch (Exception e) {
			System.out.println("write byte error");
		}
	}

	private void writeBytes(byte[] values, int recordIndex) {
		try {
			recordStore.setRecord(recordIndex, values, 0, values.length);
		} catch (Exception e) {
			System.out.println("write bytes error");
		}
	}

	/**
	 * Builds an item from type and level and appends it to list. For gems 0-3, value is gemBase/3
	 * times a level polynomial plus level x gemBonus, so only gem 0 gets the polynomial; price is
	 * level squared x 10 and sell price level x 5. Example: gem 3 at level 2 is worth 40, costs 40
	 * and sells for 10. Types 4-19 take itemValues and fixed prices, 20 and 21 are fixed, and 22
	 * and 23 price by level up to 16000 and sell for 1.
	 */
	private void addItem(ObjectList list, short type, short level) {
		Item item = new Item();
		item.type = type;
		item.level = level;
		if (item.type < 4) {
			item.value = (short) (gemBase[item.type] / 3 * ((item.level - 1) * item.level
					- item.level / 11 * 5 - item.level / 14 * 15 + 5) + item.level
					* gemBonus[item.type]);
			item.price = (short) (item.level * item.level * 10);
			item.sellPrice = (short) (item.level * 5);
		} else {
			if (item.type < 20) {
				item.value = itemValues[item.type - 4];
				if (item.type < 12) {
					if (item.type % 2 == 0) {
						item.price = 2800;
					} else {
						item.price = 4200;
					}
				} else {
					if (item.type % 2 == 0) {
						item.price = 1000;
					} else {
						item.price = 2500;
					}
				}
				item.sellPrice = 100;
			} else {
				if (item.type < 21) {
					item.value = 20;
					item.price = 80;
					item.sellPrice = 8;
				} else {
					if (item.type < 22) {
						item.value = 50;
						item.price = 160;
						item.sellPrice = 16;
					} else {
						if (item.type < 23) {
							item.value = 50;
							int price = 500 * GameScreen.power(2, item.level);
							if (price >= 16000) {
								price = 16000;
							}
							item.price = (short) price;
							item.sellPrice = 1;
						} else {
							if (item.type < 24) {
								item.value = 50;
								int price = 550 * GameScreen.power(2, item.level);
								if (price >= 16000) {
									price = 16000;
								}
								item.price = (short) price;
								item.sellPrice = 1;
							}
						}
					}
				}
			}
		}
		list.add(item);
	}

	/**
	 * Rolls once for each source row of oddsTable. Chances add up along a row, so with chances 30
	 * and 20 a roll of 45 falls in the second triple. Sources 0 and 1 pick by the plain roll; type
	 * 24 gets an amount between 3/5 of the listed one and the listed one, raised by stats[6]
	 * percent. Later sources widen each threshold by stats[4] divided by the number of triples.
	 */
	final void rollDrops() {
		this.dropResults = new short[4][2];
		rolledCount = 0;
		for (byte source = 0; source < oddsTable.length; source++) {
			int roll = Tools.random(100);
			short[] result = new short[2];
			short[] picked = null;
			for (byte index = 0; index < oddsTable[source].length / 3; index++) {
				if (source < 2) {
					if (roll < oddsSum(source, index)) {
						result[0] = (byte) oddsTable[source][index * 3 + 1];
						if (result[0] == 24) {
							result[1] = (short) Tools.randomBetween(
									oddsTable[source][index * 3 + 2] * 3 / 5,
									oddsTable[source][index * 3 + 2]);
							result[1] += result[1] * battle.stats[6] / 100;
						} else {
							result[1] = oddsTable[source][index * 3 + 2];
						}
						rolledCount++;
						picked = result;
						break;
					}
				} else if (roll < oddsSum(source, index) + battle.stats[4]
						/ (oddsTable[source].length / 3)) {
					result[0] = oddsTable[source][index * 3 + 1];
					result[1] = oddsTable[source][index * 3 + 2];
					rolledCount++;
					picked = result;
					break;
				}
			}
			this.dropResults[source] = picked;
		}
		// In stages 25-39 whose flag is set, areas of kind 2 give the last source its first listed
		// triple; rolledCount does not count it.
		if (stageCode > 24 && stageCode < 40
				&& battle.flags[stageCode - 25] == 1
				&& mapView.areas[col][1][0] == 2) {
			short[] result = new short[2];
			result[0] = oddsTable[oddsTable.length - 1][1];
			result[1] = oddsTable[oddsTable.length - 1][2];
			this.dropResults[oddsTable.length - 1] = result;
		}
	}

	/**
	 * Sum of the chances of triples 0 to index in row source.
	 */
	private short oddsSum(byte source, byte index) {
		short sum = 0;
		for (int i = 0; i < index + 1; i++) {
			sum += oddsTable[source][i * 3];
		}
		return sum;
	}

	/**
	 * Selects the odds table for the current map row and area.
	 */
	private void loadOdds() {
		oddsTable = Tools.loadShortTable("/odds.thumb")[row][col];
	}
}
