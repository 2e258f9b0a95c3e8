package game3;

import java.util.Vector;

/**
 * Deferred sprite jobs (class id 50). The packet handlers and the resource cache post a job, a kind
 * plus the unit it concerns; a worker thread, started by the first job, runs the jobs in the order
 * they were posted, so building sprites never holds up the packet reader. The kinds are bits:
 * <ul>
 * <li>4: the template data of the map objects is complete; objects still without a sprite get
 * theirs from the cache.</li>
 * <li>8: the template data of the battle units is complete; placeholder battle sprites (resource
 * 1232) are replaced.</li>
 * <li>16: new template data arrived; the missing animations of the map's player layer are filled
 * from the cache.</li>
 * <li>32: the unit's own sprite is rebuilt.</li>
 * <li>64: the sprite of the unit's parent (its mount or pet) is rebuilt.</li>
 * </ul>
 */
public final class UnitManager implements Runnable {
    static {
        Static.regClass(50);
        cinitclone();
    }

    // Jobs waiting to run, each an Object[] {Integer kind, MapObject unit}.
    private static Vector jobs;
    private static Thread worker;
    private static boolean running;
    private static final Object lock = new Object();

    private UnitManager() {
    }

    /**
     * Posts a job. The unit may be null for kinds 4, 8 and 16, which do not concern one unit.
     */
    public static void addUnit(int kind, MapObject unit) {
        post(kind, unit, false);
    }

    /**
     * Posts a job for one unit unless the same job for the same unit is already waiting, so a unit
     * listed again before its sprite was built is not built twice.
     */
    public static void requestData(int kind, MapObject unit) {
        // A null unit is dropped, because the duplicate test matches jobs by unit.
        if (unit == null) {
            return;
        }
        post(kind, unit, true);
    }

    private static void post(int kind, MapObject unit, boolean once) {
        synchronized (lock) {
            if (jobs == null) {
                jobs = new Vector();
            }
            if (once) {
                for (int i = 0; i < jobs.size(); i++) {
                    Object[] job = (Object[]) jobs.elementAt(i);
                    // A unit matches only when it is the same object (==), and the kind must be
                    // equal.
                    if (((Integer) job[0]).intValue() == kind && job[1] == unit) {
                        return;
                    }
                }
            }
            jobs.addElement(new Object[]{new Integer(kind), unit});
            // The worker starts with the first job. running is set before start so its wait loop
            // does not end at once.
            if (worker == null) {
                running = true;
                worker = new Thread(new UnitManager());
                worker.start();
            }
            // This wakes the worker if it is waiting for a job.
            lock.notify();
        }
    }

    /**
     * Stops the worker and drops the jobs not yet run. Called on shutdown.
     */
    public static void clear() {
        synchronized (lock) {
            // With worker null, a job posted after clear starts a fresh worker, and the old thread
            // ends at its worker check.
            running = false;
            worker = null;
            if (jobs != null) {
                jobs.removeAllElements();
            }
            lock.notify();
        }
    }

    public final void run() {
        while (true) {
            Object[] job;
            synchronized (lock) {
                // This is a loop, not an if, so a wake with nothing to do waits again.
                while (running && (jobs == null || jobs.isEmpty())) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // A worker replaced after clear ends here, so only one thread runs jobs at a time.
                if (!running || Thread.currentThread() != worker) {
                    return;
                }
                job = (Object[]) jobs.elementAt(0);
                // Jobs are taken from the front, in the order they were posted.
                jobs.removeElementAt(0);
            }
            // A failing job (for example a unit whose data was dropped meanwhile) must not end the
            // worker.
            try {
                // The job runs outside the lock, so posting is not held up while a sprite is
                // built.
                handle(((Integer) job[0]).intValue(), (MapObject) job[1]);
            } catch (Exception e) {
            }
        }
    }

    private static void handle(int kind, MapObject unit) {
        // Each job is matched by its exact kind. A value with several bits set falls to default
        // and does nothing.
        switch (kind) {
            case 4:
                loadObjectSprites();
                break;
            case 8:
                loadBattleSprites();
                break;
            case 16:
                loadLayerSprites();
                break;
            case 32:
                if (unit != null) {
                    unit.refreshSpriteState();
                }
                break;
            case 64:
                MapObject parent;
                if (unit != null && (parent = unit.getPet()) != null) {
                    parent.refreshSpriteState();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Map objects with a high (server-side) sprite id get no sprite when the map loads; this gives
     * them one once their data is cached, shown only while the object is available.
     */
    private static void loadObjectSprites() {
        Quest2[] objects;
        if ((objects = ActionDispatcher2.getObjects()) == null) {
            return;
        }
        for (int i = 0; i < objects.length; i++) {
            Quest2 obj;
            if ((obj = objects[i]) == null || obj.getSprite() != null) {
                continue;
            }
            int code = obj.getTemplateId();
            // Only objects whose high id data is already cached get a sprite here. The others wait
            // for a later job.
            if (code > 0 && ResourceCache.isHighId(code) && ResourceCache.get(code) != null) {
                Sprite sprite = Sprite.load(code, false);
                obj.setSprite(sprite);
                if (sprite != null) {
                    // The sprite stays hidden while the object is unavailable.
                    sprite.setVisible(obj.isAvailable());
                }
                obj.updateSpriteFlag(false);
            }
        }
    }

    /**
     * Battle units of type 2 whose template was not cached when the battle view was built carry the
     * placeholder sprite 1232; they get their own sprite, facing the same way.
     */
    private static void loadBattleSprites() {
        BattleState battle;
        Player4[] units;
        if ((battle = GameCanvas.battleData) == null || (units = battle.units) == null) {
            return;
        }
        for (int i = 0; i < units.length; i++) {
            Player4 unit;
            if ((unit = units[i]) == null || unit.getType() != 2) {
                continue;
            }
            int templateId = unit.getTemplateId();
            if (!ResourceCache.isHighId(templateId) || ResourceCache.get(templateId) == null) {
                continue;
            }
            // Only a missing sprite or the 1232 placeholder is replaced. Any other sprite is kept.
            if (unit.sprite == null || unit.sprite.getSpriteId() == 1232) {
                unit.sprite = Sprite.load(templateId, true);
            }
        }
    }

    /**
     * Fills the empty animation slots of the current map's player layer whose data is now cached;
     * a filled slot's id becomes -1, as in ResourceCache.
     */
    private static void loadLayerSprites() {
        TileMap map;
        Player3 layer;
        if ((map = ActionDispatcher2.currentDialog) == null || (layer = map.getPlayer()) == null) {
            return;
        }
        short[] ids = layer.ids;
        Sprite[] sprites = layer.sprites;
        // ids and sprites are paired by index, so differing lengths stop the pass.
        if (ids == null || sprites == null || ids.length != sprites.length) {
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            short id = ids[i];
            if (sprites[i] == null && id != -1 && ResourceCache.isHighId(id) && ResourceCache.get(id) != null) {
                sprites[i] = Sprite.load(id, false);
                // The id -1 marks the slot as done, so later passes skip it.
                ids[i] = -1;
            }
        }
    }

    public static void cinitclone() {
        jobs = new Vector();
        worker = null;
        running = false;
    }

    public static void clears() {
        clear();
        // jobs is left null, and post creates a new list when a job comes.
        jobs = null;
    }
}
