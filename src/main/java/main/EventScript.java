package main;

import unnamed.Tools;

/**
 * The story: the objective chain of sections 0-69 and the opening scene, from /script.txt.
 * Each line is one section: its number (-1 for the opening scene), where it is fulfilled (a
 * kind and two numbers), then its actions as pairs of an operation and its argument.
 * <ul>
 * <li>ARRIVE code area: the player is in stage code (a town), or in area of map code (-1: any
 * area); OPENING code area: the same in the opening scene (state 3); TALK code person: 5 at
 * that person of town code; CLEARED code area: that map area is cleared.</li>
 * <li>MSG n shows objective line n in the message box and waits for it to close; ASK n asks
 * question n (yes goes on, no ends the script); CARD n shows objective line n on a story card
 * and waits for it to fade; REWARD gold opens the reward screen and waits for it to close;
 * OPEN node opens a teleport point; NEXT moves to the next section; MOVE code takes the player
 * to a stage; WEAPON hands over the next weapon with its effect and waits for the weapon info;
 * WAIT frames waits; TITLE ends the opening on the title.</li>
 * </ul>
 */
final class EventScript {

	static final int ARRIVE = 0, TALK = 1, CLEARED = 2, OPENING = 3;

	static final int MSG = 1, ASK = 2, CARD = 3, REWARD = 4, OPEN = 5, NEXT = 6, MOVE = 7,
			WEAPON = 8, WAIT = 9, TITLE = 10;

	/**
	 * The questions of the yes/no prompts.
	 */
	private static final String[] QUESTIONS = { "\u662f\u5426\u63a5\u53d7\u5de5\u4f5c\uff1f" };

	GameView view;

	/**
	 * {x, y, facing (1 = left)} where the player is put after the next load, or null.
	 */
	int[] savedPosition;

	private static short[][] lines;

	/**
	 * The operation the running script (Battle.scriptIndex, at operation Battle.scriptStep)
	 * waits on, 0 while it does not wait.
	 */
	private int waiting;

	/**
	 * The place a finished script fired at; it fires there again only after the next load.
	 */
	private int firedAt = -1;

	EventScript(GameView view) {
		this.view = view;
	}

	/**
	 * Reads the story once; after every load the current section may fire anew.
	 */
	final void load() {
		if (lines == null) {
			short[] data = Tools.readNumbers("/script.txt");
			lines = new short[data[0]][];
			int from = 1;
			for (int i = 0; i < lines.length; i++) {
				lines[i] = new short[data[from]];
				System.arraycopy(data, from + 1, lines[i], 0, lines[i].length);
				from += lines[i].length + 1;
			}
		}
		firedAt = -1;
	}

	final void release() {
		Battle battle = view.battle;
		battle.scriptIndex = -1;
		battle.scriptRunning = false;
		battle.scriptWaiting = false;
		battle.scriptDone = true;
		waiting = 0;
		view.mapView.paused = false;
	}

	/**
	 * Fires the current section when the player is where it is fulfilled.
	 */
	final void update() {
		if (view.battle.scriptIndex >= 0 || lines == null || view.fading || view.popupActive) {
			return;
		}
		int place = view.state == 6 ? view.stage : view.stageCode * 100 + view.col;
		if (place == firedAt) {
			return;
		}
		for (int i = 0; i < lines.length; i++) {
			short[] line = lines[i];
			if (line[0] == (view.state == 3 ? -1 : view.section) && fulfilled(line)) {
				firedAt = place;
				start(i);
				return;
			}
		}
	}

	private boolean fulfilled(short[] line) {
		switch (line[1]) {
		case OPENING:
			return view.state == 3;
		case ARRIVE:
			return view.state == 6 && line[2] == view.stage
					|| view.state == 8 && line[2] == view.stageCode && (line[3] == -1 || line[3] == view.col);
		case CLEARED:
			return view.state == 8 && line[2] == view.stageCode && line[3] == view.col
					&& view.battle.cleared;
		}
		return false;
	}

	/**
	 * 5 at a person: the current section fires when it is fulfilled by talking to that person.
	 */
	final boolean talk(int person) {
		for (int i = 0; lines != null && i < lines.length; i++) {
			short[] line = lines[i];
			if (view.battle.scriptIndex < 0 && line[0] == view.section && line[1] == TALK
					&& line[2] == view.stage && line[3] == person) {
				start(i);
				return true;
			}
		}
		return false;
	}

	private void start(int index) {
		Battle battle = view.battle;
		battle.scriptIndex = index;
		battle.scriptStep = 4;
		battle.scriptRunning = true;
		battle.scriptDone = false;
		run();
	}

	/**
	 * Carries out operations until one waits or the section ends; the map holds still while a
	 * message or a question is open.
	 */
	private void run() {
		Battle battle = view.battle;
		waiting = 0;
		while (battle.scriptIndex >= 0 && waiting == 0) {
			short[] line = lines[battle.scriptIndex];
			if (battle.scriptStep >= line.length) {
				release();
				return;
			}
			battle.scriptStep += 2;
			perform(line[battle.scriptStep - 2], line[battle.scriptStep - 1]);
		}
		battle.scriptWaiting = waiting != 0;
		view.mapView.paused = waiting == MSG || waiting == ASK;
	}

	private void perform(int op, int arg) {
		GameScreen canvas = view.canvas;
		switch (op) {
		case MSG:
			canvas.showMessage(canvas.dialogTexts[arg], (byte) 0);
			canvas.pendingClose = true;
			waiting = MSG;
			break;
		case ASK:
			view.promptChoice = 0;
			canvas.showMessage(QUESTIONS[arg], (byte) -9);
			canvas.pendingClose = true;
			waiting = ASK;
			break;
		case CARD:
			canvas.layoutText(canvas.dialogTexts[arg], 200);
			canvas.screenBuffer = new int[240 * 320];
			canvas.mapName = canvas.dialogTexts[arg];
			canvas.drawDialog = true;
			canvas.upperAlpha = 0;
			canvas.lowerAlpha = 0;
			canvas.storyOffset = 0;
			canvas.storyFadeIn = true;
			canvas.storyFadeOut = false;
			waiting = CARD;
			break;
		case REWARD:
			reward(arg);
			waiting = REWARD;
			break;
		case OPEN:
			view.battle.nodeStates[arg] = 1;
			view.popupActive = true;
			view.popupType = 7;
			break;
		case NEXT:
			view.section++;
			break;
		case MOVE:
			release();
			view.stageCode = (byte) arg;
			view.fading = true;
			view.fadeIn = true;
			view.fadeLevel = 0;
			break;
		case WEAPON:
			view.weaponLoadSwap = true;
			view.loadWeaponEffect();
			view.battle.init();
			view.battle.refreshStats();
			view.stateStack.push(view.state);
			view.setState((byte) 24);
			waiting = WEAPON;
			break;
		case WAIT:
			view.waitActive = true;
			view.waitTicks = arg;
			waiting = WAIT;
			break;
		case TITLE:
			release();
			view.camera.setBounds(0, 0, 240, 320);
			view.camera.setOrigin(0, 0);
			view.setState((byte) 5);
			break;
		}
	}

	/**
	 * The gold reward on the reward screen; a full bag does not matter, as it holds no items.
	 */
	private void reward(int gold) {
		view.rewardTable = new short[][] { { 24, (short) gold } };
		view.bagFull = false;
		view.battle.openRewards();
	}

	/**
	 * Waits in towns count down here; GameView counts them down on the other screens.
	 */
	final void updateEffects() {
		if (waiting == WAIT && view.state == 6 && view.waitActive && --view.waitTicks <= 0) {
			view.waitActive = false;
			next();
		}
	}

	/**
	 * One step on: yes on a prompt, the end of a card, a wait or the weapon info.
	 */
	final void next() {
		if (view.battle.scriptIndex >= 0
				&& (waiting == ASK || waiting == CARD || waiting == WAIT || waiting == WEAPON)) {
			run();
		}
	}

	/**
	 * No on a prompt: the section stays as it was.
	 */
	final void cancel() {
		if (waiting == ASK) {
			release();
		}
	}

	/**
	 * The reward screen closed.
	 */
	final void close() {
		if (view.battle.scriptIndex >= 0 && waiting == REWARD) {
			run();
		}
	}

	/**
	 * A message the script waited on closed (or an area finished loading).
	 */
	final void resume() {
		if (view.battle.scriptIndex >= 0 && waiting == MSG) {
			run();
		}
	}
}
