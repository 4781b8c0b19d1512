/*
 * Keeps undo and redo stacks of settings save-state snapshots, one stack per integer level id.
 * Each level is a list whose index 0 is a base snapshot it does not store. That base is the
 * initial snapshot for level 0, the current snapshot of the level below for positive levels, and
 * the level's own base for negative levels; recorded snapshots follow from index 1. A per-level
 * position in levelIndex marks the current snapshot. Undo, redo and rewind move that position and
 * revert the settings to the snapshot they land on, while addLevel records the present settings
 * after it and discards any redo entries.
 */
package ly.img.android.pesdk.backend.model.state;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

/**
 * The purpose of this state is to manage different history stacks.
 */
public class HistoryState extends ImglyState {
  /**
   * Stored positions may fall outside the level; getLevelPosition clamps them before use, and a
   * missing entry reads as 0.
   */
  private final SparseIntArray levelIndex = new SparseIntArray();
  private final LevelArray levels = new LevelArray();
  /**
   * Base for level 0. It is filled through addSettingsState and cleared by resetHistory.
   */
  private final HistorySnapshot initialSnapshot = new HistorySnapshot();

  protected HistorySnapshot getPreviousSnapshotOrNull(int levelId) {
    return getSnapshotAt(levelId, -1);
  }


  public int getLevelPosition(int levelId) {
    // Clamped to 0..size-1, where size counts the base entry. For example, with two recorded
    // snapshots size is 3, so a stored 5 reads as 2 and a stored -1 reads as 0.
    return Math.min(Math.max(levelIndex.get(levelId, 0), 0), levels.get(levelId).size() - 1);
  }

  protected HistorySnapshot getNextSnapshotOrNull(int levelId) {
    return getSnapshotAt(levelId, 1);
  }


  protected HistorySnapshot getSnapshotAt(int levelId, int offset) {
    HistoryLevel level = levels.get(levelId);
    // At position 0, an offset of -1 gives index -1, which get also maps to the base entry, so
    // undo from the start re-applies the base.
    return level.get(getLevelPosition(levelId) + offset);
  }

  public boolean canRedo(int levelId) {
    HistoryLevel level = levels.get(levelId);
    // True while a recorded snapshot lies after the position; for example, size 3 and position 1
    // allow one redo.
    return level.size() - 1 > getLevelPosition(levelId);
  }

  public boolean canUndo(int levelId) {
    return getLevelPosition(levelId) > 0;
  }


  public void resetHistory() {
    // Only level 0 is reset; other levels and their positions are kept.
    HistoryLevel level = levels.get(0);
    level.clear();
    levelIndex.put(0, 0);
    initialSnapshot.settingsStates.clear();
    notifyStateChanged("HistoryState.HISTORY_CREATED");
  }

  public void undo(int levelId) {
    HistorySnapshot snapshot = getPreviousSnapshotOrNull(levelId);

    // SparseIntArray.append falls back to put for a key that is not larger than all others, so it
    // overwrites the stored position. A result of -1 from position 0 is clamped back to 0 on the
    // next read.
    levelIndex.append(levelId, getLevelPosition(levelId) - 1);
    if (snapshot != null) {
      snapshot.applyToSettings();
      notifyStateChanged("HistoryState.UNDO");
    }
  }

  public void clearLevel(int levelId) {
    HistoryLevel level = levels.get(levelId);
    // The stored position is not reset; with only the base left, getLevelPosition clamps it to 0.
    level.clear();
    notifyStateChanged("HistoryState.HISTORY_LEVEL_LIST_CREATED");
  }

  public void rewind(int level) {
    HistoryLevel historyLevel = levels.get(level);
    HistorySnapshot snapshot = historyLevel.get(0);

    // Moves to index 0, the base entry, and reverts the settings to it.
    levelIndex.append(level, 0);
    if (snapshot != null) {
      snapshot.applyToSettings();
      notifyStateChanged("HistoryState.REDO");
    }

  }

  @SafeVarargs
  public final void addLevel(int levelId, Class<? extends Settings>... settings) {
    HistoryLevel level = levels.get(levelId);
    int addedPos = level.addSnapshot(settings);
    // -1 means nothing differed from the current snapshot, so neither the position nor any event
    // changes.
    if (addedPos >= 0) {
      // addSnapshot returns size(), one past the new entry's index, and getLevelPosition clamps
      // it. For example, a third recorded snapshot returns 4 and reads as position 3.
      levelIndex.append(levelId, addedPos);
      notifyStateChanged("HistoryState.HISTORY_CREATED");
    }
  }

  public void addSettingsState(Class<? extends Settings> clazz, Settings.SaveState state) {
    initialSnapshot.putSettings(clazz, state);
  }

  public void redo(int levelId) {
    HistorySnapshot snapshot = getNextSnapshotOrNull(levelId);

    // From the last entry, the stored value goes one past the end and is clamped back; the
    // snapshot is then null and nothing is reverted.
    levelIndex.append(levelId, getLevelPosition(levelId) + 1);
    if (snapshot != null) {
      snapshot.applyToSettings();
      notifyStateChanged("HistoryState.REDO");
    }
  }

  @SafeVarargs
  public final void updateCurrentSnapshot(int levelId, Class<? extends Settings>... settings) {
    HistoryLevel level = levels.get(levelId);
    level.updateSnapshot(settings);
    notifyStateChanged("HistoryState.HISTORY_CREATED");
  }

  @SafeVarargs
  public final void fillMissingSettings(int levelId, Class<? extends Settings>... settings) {
    HistoryLevel level = levels.get(levelId);
    level.fillSnapshot(settings);
    notifyStateChanged("HistoryState.HISTORY_CREATED");
  }

  /**
   * Creates a level on first access, so get never returns null and any level id is accepted.
   */
  private class LevelArray extends SparseArray<HistoryLevel> {


    @Override
    public HistoryLevel get(int key) {
      HistoryLevel level = super.get(key);
      if (level == null) {
        level = new HistoryLevel(key);
        put(key, level);
      }
      return level;
    }
  }


  protected class HistoryLevel extends ArrayList<HistorySnapshot> {
    private final int levelId;
    // A negative level stands alone: its base is taken when its panel opens (fillSnapshot) and
    // dropped when the level is cleared.
    private final HistorySnapshot base = new HistorySnapshot();


    public HistoryLevel(int levelId) {
      this.levelId = levelId;
    }

    /**
     * Keeps entries up to virtual index pos. For example, three recorded entries (size 4) with pos
     * 1 call removeRange(2, 4), which the override maps to stored indexes 1..2, leaving one entry.
     */
    public void truncateAfter(int pos) {
      int localSize = size();
      if (localSize > 0 && localSize >= pos + 1) {
        removeRange(pos + 1, localSize);
      }
    }

    // Index 0 is the current snapshot of the previous level (or the initial snapshot); stored entries start at 1.
    @Override
    public HistorySnapshot get(int index) {
      // A negative level's base is its own: the state when its panel opened, not the editor's opening state.
      if (index - 1 < 0 && levelId < 0) {
        return base;
      }
      if (index - 1 < 0) {
        // Positive levels chain downward: level 2's base is level 1's current snapshot, which may
        // itself be level 0's base.
        return levelId > 0
            ? levels.get(levelId - 1).getCurrentSnapshot()
            : initialSnapshot;
      }

      if (index - 1 < super.size()) {
        return super.get(index - 1);
      }
      // Past the last recorded entry there is no snapshot.
      return null;
    }

    public HistorySnapshot getCurrentSnapshot() {
      return get(getLevelPosition(levelId));
    }

    @SafeVarargs
    public final int addSnapshot(Class<? extends Settings>... settings) {
      HistorySnapshot snapshot = new HistorySnapshot();

      for (Class<? extends Settings> setting : settings) {
        snapshot.putSettings(setting, getStateModel(setting).createSaveState());
      }

      HistorySnapshot ths = getCurrentSnapshot();
      // Only the classes in the new snapshot are compared, and a class missing from the current
      // snapshot counts as a difference.
      if (ths.hasDifferencesFrom(snapshot)) {
        int levelPosition = getLevelPosition(levelId);
        // Recording after an undo drops all redo entries beyond the position.
        truncateAfter(levelPosition);
        add(snapshot);
        return size();
      } else {
        return -1;
      }
    }

    @SafeVarargs
    public final void updateSnapshot(Class<? extends Settings>... settings) {
      // Writes into the current snapshot in place. At position 0 that is the base entry, so on a
      // positive level this changes the level below's current snapshot.
      HistorySnapshot snapshot = getCurrentSnapshot();

      for (Class<? extends Settings> setting : settings) {
        snapshot.putSettings(setting, getStateModel(setting).createSaveState());
      }
    }

    @SafeVarargs
    public final void fillSnapshot(Class<? extends Settings>... settings) {
      // Adds only the classes the current snapshot lacks and keeps the states it already holds; a
      // null save state is skipped.
      HistorySnapshot snapshot = getCurrentSnapshot();

      for (Class<? extends Settings> setting : settings) {
        if (!snapshot.hasSettings(setting)) {
          Settings currentSettings = getStateModel(setting);
          Settings.SaveState saveState = currentSettings.createSaveState();
          if (saveState != null) {
            snapshot.putSettings(setting, saveState);
          }
        }
      }
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
      // Converts virtual indexes, which count the base as 0, into stored ArrayList indexes.
      super.removeRange(fromIndex - 1, toIndex - 1);
    }

    @Override
    public void clear() {
      super.clear();
      // Also empties the base, which is read only for negative levels.
      base.settingsStates.clear();
    }

    @Override
    public int size() {
      // Counts the base entry, so an empty level has size 1.
      return super.size() + 1;
    }
  }


  public class HistorySnapshot {
    private HashMap<Class<? extends Settings>, Settings.SaveState> settingsStates
        = new HashMap<Class<? extends Settings>, Settings.SaveState>();

    protected boolean hasSettings(Class<? extends Settings> clazz) {
      return settingsStates.containsKey(clazz);
    }

    protected boolean hasDifferencesFrom(HistorySnapshot snapshot) {
      for (Map.Entry<Class<? extends Settings>, Settings.SaveState> entry
          : snapshot.settingsStates.entrySet()) {
        Settings.SaveState currentSaveState = settingsStates.get(entry.getKey());
        if (currentSaveState == null || currentSaveState.hasDifferencesFrom(entry.getValue())) {
          return true;
        }
      }
      return false;
    }

    public void putSettings(Class<? extends Settings> clazz, Settings.SaveState state) {
      settingsStates.put(clazz, state);
    }

    protected void applyToSettings() {

      for (Map.Entry<Class<? extends Settings>, Settings.SaveState> entry
          : settingsStates.entrySet()) {
        Settings settings = getStateModel(entry.getKey());
        // Settings whose isRevertible2 is false keep their present values.
        if (settings.isRevertible2()) {
          settings.revertToState(entry.getValue());
        }
      }
    }
  }
}
