/*
 * Recomputes creep routes on state.tiles with A* search, using 4-way moves, unit step cost, the
 * Manhattan estimate and a NodeQueue open list. When a Timer runs it, run either refreshes the one
 * target creep or rebuilds the spawn paths stored in state.spawnLists and then re-routes the
 * affected creeps. Finally it calls onPathTaskFinished on the game. tryBlock lets one cell be
 * treated as impassable before the game commits to it. stop sets a flag that a rebuild in progress
 * checks between searches.
 */
package com.cyrarix.elementdefense.game;

import android.util.Log;

import com.cyrarix.elementdefense.data.ElementCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

/**
 * Timer task that recomputes creep paths on the tile grid, either for the single target creep or
 * for every spawn. It reports to the game when it finishes.
 */
public class PathfindingTask extends TimerTask {
    private final static String TAG = PathfindingTask.class.getName();

    GameStateThread game;
    /**
     * Paired by index with exits: pathForCreep routes spawns[i] to exits[i], and pathToExit uses
     * exits[side].
     */
    PathPoint[] spawns;
    PathPoint[] exits;
    NodeQueue openList;
    long startTime;
    /**
     * Routes computed for creeps that left their spawn path; created on first need and kept for
     * later runs of this task.
     */
    ArrayList extraPaths;
    GameState state;

    /**
     * Both maps are keyed by Cell.index and recreated by each findPath call; openNodes mirrors the
     * queue so a tile's open node is found without a scan.
     */
    HashMap openNodes;
    HashMap closedNodes;

    boolean pathFound;

    /**
     * Cell that addNeighbor refuses; tryBlock sets it and nothing here clears it, so later
     * searches by this task avoid it too.
     */
    Cell blocker;
    Creep target;

    /**
     * Cleared only after the last spawn index is stored, so a cancelled rebuild is still pending
     * on the next run.
     */
    boolean rebuildAll;
    boolean cancelled;
    boolean running;

    /**
     * Holds the references the game has at construction time; arrays the game assigns later are
     * not seen.
     */
    public PathfindingTask(GameStateThread game)
    {
        this.game = game;
        state = this.game.gameState;
        spawns = game.spawnPoints;
        exits = game.exitPoints;
    }

    /**
     * index is not read; callers pass state.lives.
     */
    private ArrayList pathToExit(Cell start, int index, int side) {
        return findPath(start, state.tiles[exits[side].row][exits[side].col]);
    }

    /**
     * Because the goal is tested when a node is polled and the estimate never overstates the step
     * count, the result is a shortest 4-way route from source to destination inclusive, or null
     * when none exists.
     */
    private ArrayList findPath(Cell source, Cell destination)
    {
        openList = new NodeQueue();
        openNodes = new HashMap(game.gridRows*game.gridRows);
        closedNodes = new HashMap(game.gridRows*game.gridRows);
        PathNode first = new PathNode();
        first.tile = source;
        first.steps = 0;
        first.heuristic = manhattan(first.tile, destination);
        first.total = first.heuristic;
        openList.add(first);
        openNodes.put(first.tile.index, first);
        do {
            PathNode node = openList.poll();
            openNodes.remove(node.tile.index);
            // The source is never checked for creepState or blocker, but any other destination is
            // reached only through addNeighbor, so it must be walkable and not the blocker.
            if(node.tile.equals(destination))
            {
                return reconstructPath(node);
            }
            ArrayList neighbors = neighbors(node);
            for(int i=0; i<neighbors.size(); i++)
            {
                PathNode child = new PathNode();
                child.tile = (Cell)neighbors.get(i);
                child.steps = node.steps + 1;
                child.heuristic = manhattan(child.tile, destination);
                child.total = child.steps + child.heuristic;
                // skip if an open node for this tile is at least as good
                PathNode old = (PathNode) openNodes.get(child.tile.index);
                if(old!=null && old.total<=child.total)
                {
                    continue;
                }
                // skip if a closed node for this tile is at least as good
                old = (PathNode) closedNodes.get(child.tile.index);
                if(old!=null && old.total<=child.total)
                {
                    continue;
                }
                child.parent = node;
                // A cheaper route to an already expanded tile reopens it.
                if(closedNodes.get(child.tile.index)!=null)
                    closedNodes.remove(child.tile.index);
                old = (PathNode) openNodes.get(child.tile.index);
                // The worse open entry leaves both the queue and the map, so each tile has at most
                // one open node.
                if(old!=null)
                {
                    openList.remove(old);
                    openNodes.remove(child.tile.index);
                }
                openList.add(child);
                openNodes.put(child.tile.index, child);
            }
            closedNodes.put(node.tile.index, node);
        } while(openList.size()>0);
        return null;
    }

    private ArrayList neighbors(PathNode node) {

        // Neighbors are added up, right, down, left; since NodeQueue returns the newest of equal
        // totals first, this order affects which of several equally short routes is returned.
        ArrayList n = new ArrayList(4);
        addNeighbor(n, node, -1, 0);
        addNeighbor(n, node, 0, 1);
        addNeighbor(n, node, 1, 0);
        addNeighbor(n, node, 0, -1);
        return n;
    }

    /**
     * Acts only when the creep has path cells left and a current cell, and both that cell's and
     * the next cell's dirX/dirY differ from the last recorded pair. It then swaps direction within
     * 0/4 or 2/6 and records the current cell's pair; other direction values stay, but the pair is
     * still recorded.
     */
    private void updateDirection(Creep creep) {

        if(creep.path!=null && creep.path.size()>0 && creep.cell!=null)
        {
            if(creep.cell.dirX!=creep.lastDirX || creep.cell.dirY!=creep.lastDirY)
            {
                Cell newTile = (Cell)creep.path.get(0);
                if(newTile.dirX!=creep.lastDirX || newTile.dirY!=creep.lastDirY)
                {
                    // swap between the paired facings 0/4 and 2/6
                    if(creep.direction==0)
                        creep.direction=4;
                    else if(creep.direction==2)
                        creep.direction=6;
                    else if(creep.direction==4)
                        creep.direction=0;
                    else if(creep.direction==6)
                        creep.direction=2;
                    creep.lastDirX = creep.cell.dirX;
                    creep.lastDirY = creep.cell.dirY;
                }
            }
        }
    }

    private void addNeighbor(ArrayList n, PathNode ref, int dRow, int dCol) {
        int row = ref.tile.row+dRow;
        int col = ref.tile.col+dCol;
        // Off-grid steps are dropped, e.g. row 0 with dRow -1 gives row -1.
        if(row<0 || row>=game.gridRows || col<0 || col>=game.gridCols)
            return;
        Cell c = state.tiles[row][col];
        if(blocker!=null && c.equals(blocker))
            return;
        if(c.creepState==0)
            n.add(c);
    }

    /**
     * True if any listed cell has a nonzero creepState, meaning the path crosses a cell searches
     * no longer walk through.
     */
    private boolean hasBlocking(ArrayList l) {
        for(int i=0; i<l.size(); i++)
        {
            Cell c = (Cell)l.get(i);
            if(c.creepState!=0)
                return true;
        }
        return false;
    }

    /**
     * Gives the creep a copy of the cells after the first match of its cell, e.g. [A,B,C,D] with
     * the creep on B leaves [C,D]; returns false and leaves path untouched when the cell is
     * absent.
     */
    private boolean followPath(ArrayList p, Creep target) {
        for(int i=0; i<p.size(); i++)
        {
            Cell c = (Cell)p.get(i);
            if(c.equals(target.cell))
            {
                // pathLocked stays true while path is swapped and direction updated.
                target.pathLocked=true;
                ArrayList a = (ArrayList)p.clone();
                for(int j=0; j<=i; j++)
                    a.remove(0);
                target.path=a;
                updateDirection(target);
                target.pathLocked=false;
                return true;
            }
        }
        return false;
    }

    private boolean samePath(ArrayList p1, ArrayList p2) {
        // A spawn with no route has a null path; two such paths are the same.
        if(p1==null || p2==null)
            return p1==p2;
        if(p1.size()!=p2.size())
            return false;
        for(int i=0; i<p1.size(); i++)
        {
            Cell c1 = (Cell)p1.get(i);
            Cell c2 = (Cell)p2.get(i);
            if(!c1.equals(c2))
                return false;
        }
        return true;
    }

    private int manhattan(Cell now, Cell target) {

        // Example: from (2,3) to (5,1) the estimate is 3 + 2 = 5.
        return Math.abs(now.row-target.row)+Math.abs(now.col-target.col);
    }

    /**
     * Walks parent links from the goal to the start node, whose parent is null, inserting at the
     * front; S then X then G gives [S, X, G].
     */
    private ArrayList reconstructPath(PathNode node) {

        ArrayList n = new ArrayList();
        n.add(node.tile);
        PathNode p = node;
        while(p.parent!=null)
        {
            p=p.parent;
            n.add(0, p.tile);
        }
        return n;
    }

    /**
     * An obstructed spawn path triggers a full rebuild; otherwise the target is cut onto that
     * path, and failing that it gets its own route to its spawn's exit, possibly null, and is
     * marked dirty.
     */
    private void updateTarget()
    {
        if(hasBlocking((ArrayList)state.spawnLists.get(target.spawnIndex)))
        {
            rebuildAll=true;
            updateAllPaths();
            return;
        }
        else if(!followPath((ArrayList)state.spawnLists.get(target.spawnIndex), target))
        {
            ArrayList p = pathToExit(target.cell, state.lives, target.spawnIndex);
            target.pathDirty=true;
            target.path = p;
        }
    }

    /**
     * Spawn paths are refreshed by priority: rebuildAll recomputes every one, a selected tile
     * recomputes all but keeps unchanged ones, a wave slot recomputes only paths through it; then
     * changed or dirty creeps are re-routed.
     */
    private void updateAllPaths()
    {
        Cell focus;
        if(state.wave!=null)
            focus = state.wave.slot;
        else
            focus = null;
        Cell selected = state.selectedTile;
        int count;
        // One flag per spawn index, set when its stored path is replaced in this run.
        boolean[] updated = new boolean[ElementCatalog.pathCount(state.lives)];
        for(int i=0; i<ElementCatalog.pathCount(state.lives); i++)
        {
            ArrayList path = (ArrayList)state.spawnLists.get(i);
            if(path==null || path.isEmpty())
            {
                ArrayList q = pathForCreep(state.lives,i);
                if(q!=null)
                {
                    state.spawnLists.put(i,q);
                    updated[i]=true;
                    path = (ArrayList)state.spawnLists.get(i);
                }
                else
                {
                    q = pathForCreep(state.lives,i);
                }
            }
            if(rebuildAll)
            {
                ArrayList r = pathForCreep(state.lives,i);
                updated[i]=true;
                // Checked after the search, so a stop during it leaves this index and later ones
                // unchanged and skips the creep pass.
                if(cancelled)
                {
                    return;
                }
                updated[i]=true;
                state.spawnLists.put(i, r);
                if(i==ElementCatalog.pathCount(state.lives)-1)
                {
                    rebuildAll=false;
                }
            }
            else if(selected!=null)
            {
                ArrayList r = pathForCreep(state.lives,i);
                if(samePath(path, r))
                {
                    continue;
                }
                if(cancelled)
                {
                    return;
                }
                updated[i]=true;
                state.spawnLists.put(i, r);
            }
            else if(focus !=null)
            {
                for(int k=0; k<path.size(); k++)
                {
                    Cell l = (Cell)path.get(k);
                    if(focus.equals(l))
                    {
                        ArrayList r = pathForCreep(state.lives,i);
                        updated[i]=true;
                        if(cancelled)
                        {
                            return;
                        }
                        updated[i]=true;
                        state.spawnLists.put(i, r);
                        break;
                    }
                }
            }
        }
        // A creep in state.towers is revisited only if its spawn path changed or it is dirty.
        for(count=0; count<state.towers.size(); count++)
        {
            pathFound =false;
            Creep creep = state.towers.get(count);
            if(!updated[creep.spawnIndex] && !creep.pathDirty)
            {
                continue;
            }
            // State 0 creeps take a full copy of the spawn path; state 1 creeps are re-routed from
            // their cell; other states are skipped.
            if(creep.state==0)
            {
                creep.path = (ArrayList)((ArrayList)state.spawnLists.get(creep.spawnIndex)).clone();
                creep.pathDirty=false;
            }
            else if(creep.state==1)
            {
                pathFound = followPath((ArrayList)state.spawnLists.get(Integer.valueOf(creep.spawnIndex)), creep);
                if(!pathFound)
                {
                    if(extraPaths ==null)
                    {
                        extraPaths = new ArrayList();
                    }
                    // Cached routes are tried next; a match keeps the creep dirty so it is
                    // revisited on the next run.
                    for(int k=0; k<extraPaths.size(); k++)
                    {
                        pathFound = followPath((ArrayList)extraPaths.get(k), creep);
                        if(!pathFound)
                            continue;
                        creep.pathDirty=true;
                        break;
                    }
                    // A cached path that holds the creep's cell ends the search.
                    if(pathFound)
                        continue;
                    // The new route starts at the creep's own cell, so followPath matches at index
                    // 0 and the creep gets the rest.
                    ArrayList p = pathToExit(creep.cell, state.lives, creep.spawnIndex);
                    if(p!=null)
                    {
                        pathFound = followPath(p, creep);
                        if(pathFound)
                        {
                            creep.pathDirty=true;
                            // The cached list is the trimmed route, starting one cell past where
                            // this creep stood.
                            extraPaths.add(creep.path);
                            continue;
                        }
                        Log.e(TAG, "No path for creep "+creep.id+" found!");

                        continue;
                    }

                    // No route exists; the creep's path is left as it was.
                    Log.e(TAG, "No path for creep "+creep.id+" found!");
                }
                else
                {
                    creep.pathDirty=false;
                }
            }
        }
    }

    /**
     * wave is not read; the search runs from spawn index to exit index.
     */
    protected ArrayList pathForCreep(int wave, int index) {
        Cell start = state.tiles[spawns[index].row][spawns[index].col];
        Cell end = state.tiles[exits[index].row][exits[index].col];
        return findPath(start, end);
    }

    /**
     * Needs blocker set. True when the list at rings index 1 holds at least 8 cells and at most
     * one has a nonzero creepState; two occupied cells stop the loop at c = 2 and give false, as
     * do fewer than 8 cells.
     */
    protected boolean canBlock() {
        ArrayList group = (ArrayList)blocker.rings.get(1);
        if(group.size()>=8)
        {
            int c = 0;
            for(int i=0; i<group.size(); i++)
            {
                Cell cell = (Cell)group.get(i);
                if(cell.creepState!=0)
                {
                    c++;
                    if(c>1)
                        break;
                }
            }
            return c <= 1;
        }
        return false;
    }

    /**
     * Sets blocker first, so canBlock and every search here avoid t. When canBlock says no, t is
     * accepted only if each spawn still reaches its exit and each creep with a cell still reaches
     * its spawn's exit; blocker keeps t even when false is returned.
     */
    protected boolean tryBlock(Cell t) {
        blocker = t;
        if(!canBlock())
        {
            for(int i=0; i<ElementCatalog.pathCount(state.lives); i++)
            {
                if(pathForCreep(state.lives, i)==null)
                {
                    return false;
                }
            }
            for(int i=0; i<state.towers.size(); i++)
            {
                Creep v = state.towers.get(i);
                if(v.cell==null)
                {
                    continue;
                }
                ArrayList r = pathToExit(v.cell, state.lives, v.spawnIndex);
                if(r!=null)
                {
                    continue;
                }
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * TimerTask.cancel stops future runs but not one in progress, which is why the flag is set
     * first and polled by updateAllPaths.
     */
    public void stop() {
        cancelled=true;
        cancel();
    }

    public void run() {
        startTime = System.currentTimeMillis();
        running=true;
        if(state.spawnLists==null)
        {
            state.spawnLists = new HashMap(ElementCatalog.pathCount(state.lives));
        }
        if(target!=null)
            updateTarget();
        else
            updateAllPaths();
        // Called on every run, including one a stop cut short.
        game.onPathTaskFinished(this);
    }
}
