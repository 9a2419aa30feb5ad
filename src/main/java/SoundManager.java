/*
 * Sound bytes are read from a pack by loadSounds, and each sound with a non-negative slot also
 * gets a realized, prefetched player that is reused; other sounds get a new player each time they
 * play. Callers only enqueue play, close or stop commands. The worker thread started by initialize
 * runs the head command every 50 ms and shifts the rest down. initialize must come first, since it
 * allocates the arrays and player table that the other calls use.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays sounds on a worker thread from a queue of play, close and stop commands. */
final class SoundManager implements Runnable {
	// Pairs of sound index and player slot; a negative slot means no prefetched player.
	private static int[] soundSlots = new int[] {
		0, -1,
		1, 0,
		2, 0,
		3, 0,
		4, 0,
		5, 0,
		6, 0,
		7, 0,
		8, 0,
		9, -1,
		10, 0,
		11, 0,
		12, 0,
		13, 0,
		14, 0,
		15, 0,
		16, 0,
		17, 0,
		18, 0,
		19, 0,
		20, 0,
		21, -1,
		22, 0,
		23, -1,
		24, -1,
		25, -1,
		26, 0,
		27, -1,
		28, -1,
		29, 0,
		30, 0,
		31, 0,
		32, 0,
		33, -1,
		34, -1,
		35, -1,
		36, 0,
		37, -1,
		38, -1,
		39, -1,
		40, -1,
		41, -1,
		42, -1,
		43, -1,
		44, -1,
		45, -1,
		46, -1,
		47, -1,
		48, -1,
		49, -1,
		50, 0,
		51, 0,
		52, 0,
		53, 0,
		54, 0,
		55, 0,
		56, 0
	};
	private static byte[][] soundData = null;
	private static Player currentPlayer = null;
	/**
	 * Sound index of currentPlayer when it is a prefetched player, or -1 when currentPlayer is a
	 * one-off player that stop and close must close.
	 */
	private static int currentSoundIndex = -1;
	private static Player[] players = null;
	private static int playerCount = 0;
	// Command codes: 1 = play, 2 = close, 3 = stop.
	private static int[] commandQueue;
	private static int[] commandArgs;
	private static int queueSize = 0;
	private static Thread playerThread;
	private static SoundManager instance;
	private static int pendingLevel;
	private static String[] soundTypes = null;
	/**
	 * Sound last started and not stopped since; playSound skips a sound that is still started
	 * under this index.
	 */
	private static int activeSoundIndex = -2;

	static void initialize(int level) {
		soundTypes = new String[57];
		soundData = new byte[57][];

		// Replaces each non-negative placeholder with the next free player index, so sounds 1 to 8
		// get players 0 to 7 and sound 10 gets 8.
		for (int i = 0; i < soundSlots.length; i += 2) {
			if (soundSlots[i + 1] >= 0) {
				soundSlots[i + 1] = playerCount;
				++playerCount;
			}
		}

		players = new Player[playerCount];
		commandQueue = new int[20];
		commandArgs = new int[20];
		instance = new SoundManager();
		playerThread = new Thread(instance);
		playerThread.start();
	}

	static boolean isPlaying() {
		if (!MainCanvas.inBattle) {
			return false;
		} else if (currentPlayer == null) {
			return false;
		} else {
			// 400 is Player.STARTED, so a player that has finished or was stopped reports false.
			return currentPlayer.getState() != 400 ? false : true;
		}
	}

	static void loadSounds(String path) {
		GLLib.openPack(path);

		for (int i = 0; i < 57; ++i) {
			soundData[i] = GLLib.readData(i);
			soundTypes[i] = GLLib.getMime(GLLib.soundMode);

			try {
				// A failure is caught per sound, leaving that player entry unset while the loop
				// moves on to the next sound.
				if (getSoundSlot(i) >= 0) {
					players[getSoundSlot(i)] =
							Manager.createPlayer(new ByteArrayInputStream(soundData[i]), soundTypes[i]);
					players[getSoundSlot(i)].realize();
					players[getSoundSlot(i)].prefetch();
				}
			} catch (Exception exception) {
				(new StringBuffer()).append(">@--------sound createPlayer() exception: ").append(exception);
			}
		}

		GLLib.closePack();
	}

	static void queuePlay(int soundIndex, int level) {
		if (!MainCanvas.inBattle) {
			return;
		}

		// The index is capped at 2, so once three commands are waiting, each new one overwrites
		// the third instead of using more of the 20-entry arrays.
		if (queueSize >= 2) {
			queueSize = 2;
		}

		if (commandQueue != null) {
			commandQueue[queueSize] = 1;
			commandArgs[queueSize] = soundIndex;
		}

		++queueSize;
		pendingLevel = level;
	}

	/**
	 * The argument is a sound index, not a player slot; it indexes soundData and is mapped through
	 * getSoundSlot.
	 */
	private static void playSound(int slot) {
		try {
			Thread.sleep(10L);
		} catch (Exception exception) {
		}

		if (slot < 0) {
			return;
		}

		try {
			if (soundData != null && soundData[slot] != null) {
				if (soundTypes[slot].compareTo("") == 0) {
					return;
				}

				// A sound still started under the same index is left running rather than
				// restarted.
				if (currentPlayer != null && activeSoundIndex == slot && currentPlayer.getState() == 400) {
					return;
				}

				// A one-off player that ended is closed too, before the same sound gets a new one.
				if (activeSoundIndex != slot || currentSoundIndex == -1) {
					stopPlayer();
				}

				try {
					Thread.sleep(20L);
				} catch (Exception exception) {
				}

				if (getSoundSlot(slot) >= 0) {
					// Rewinds only when switching from a different sound; with the same sound the
					// player keeps its current media time.
					if (currentSoundIndex != slot) {
						currentPlayer = players[getSoundSlot(slot)];
						currentPlayer.setMediaTime(0L);
					}

					currentSoundIndex = slot;
				} else {
					// -1 marks the new player as one-off, so the next stop or close closes it and
					// drops the reference.
					currentSoundIndex = -1;
					currentPlayer =
							Manager.createPlayer(new ByteArrayInputStream(soundData[slot]), soundTypes[slot]);
				}

				if (currentPlayer != null) {
					currentPlayer.start();
				}

				activeSoundIndex = slot;
				return;
			}
		} catch (Exception exception) {
			Exception error = exception;
			exception.printStackTrace();
		}
	}

	static final void queueClose() {
		if (queueSize >= 2) {
			queueSize = 2;
		}

		if (commandQueue != null) {
			commandQueue[queueSize] = 2;
			commandArgs[queueSize] = -1;
		}

		++queueSize;
	}

	private static void closePlayer() {
		try {
			if (currentPlayer == null) {
				return;
			}

			// Prefetched players are only stopped and stay in players for reuse.
			currentPlayer.stop();
			if (currentSoundIndex == -1) {
				currentPlayer.close();
				currentPlayer = null;
			}

			// Clearing this lets a later play of the same sound start again instead of being
			// skipped.
			activeSoundIndex = -1;
		} catch (Exception exception) {
			Exception error = exception;
			exception.printStackTrace();
		}
	}

	static void queueStop() {
		if (queueSize >= 2) {
			queueSize = 2;
		}

		if (commandQueue != null) {
			commandQueue[queueSize] = 3;
			commandArgs[queueSize] = -1;
		}

		++queueSize;
	}

	private static void stopPlayer() {
		try {
			if (currentPlayer == null) {
				return;
			}

			currentPlayer.stop();
			if (currentSoundIndex == -1) {
				currentPlayer.close();
				currentPlayer = null;
			}

			activeSoundIndex = -1;
		} catch (Exception exception) {
			Exception error = exception;
			exception.printStackTrace();
		}
	}

	public final void run() {
		while (playerThread != null) {
			switch (commandQueue[0]) {
			case 1:
				playSound(commandArgs[0]);
				break;
			case 2:
				closePlayer();
				break;
			case 3:
				stopPlayer();
			}

			if (commandQueue != null && queueSize > 0) {
				for (int i = 1; i < queueSize; ++i) {
					commandQueue[i - 1] = commandQueue[i];
					commandQueue[i] = 0;
					commandArgs[i - 1] = commandArgs[i];
					commandArgs[i] = -1;
				}

				--queueSize;
				// Resetting the head keeps the last consumed command from running again on the
				// next pass.
				if (queueSize == 0) {
					commandQueue[0] = 0;
					commandArgs[0] = -1;
				}
			}

			try {
				Thread.sleep(50L);
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Sound n's entry sits at 2n and its slot at 2n+1, so sound 10 reads index 21.
	 */
	private static int getSoundSlot(int logicalSound) {
		return soundSlots[(logicalSound << 1) + 1];
	}
}
