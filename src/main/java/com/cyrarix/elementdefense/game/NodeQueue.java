/*
 * Keeps path nodes in a list sorted by ascending total, so poll returns the cheapest one;
 * insertion scans linearly and poll shifts the list.
 */
package com.cyrarix.elementdefense.game;

import java.util.ArrayList;

/**
 * Open list, a priority queue for path nodes for the A* pathfinding algorithm.
 **/
public class NodeQueue {

    ArrayList nodes;

    public NodeQueue()
    {
        nodes = new ArrayList();
    }

    public PathNode poll() {

        PathNode r = (PathNode)nodes.get(0);
        nodes.remove(0);
        return r;

    }

    public void add(PathNode e) {

        if(nodes.size()==0)
        {
            nodes.add(e);
            return;
        }
        int i;
        for(i=0; i<nodes.size(); i++)
        {
            PathNode n = (PathNode)nodes.get(i);
            // A new node goes before the first node whose total is equal or greater, so among
            // equal totals the newest comes out first.
            if(n.total>=e.total)
            {
                nodes.add(i, e);
                return;
            }
        }
        if(i==nodes.size())
            nodes.add(e);

    }

    public int size() {
        return nodes.size();
    }

    public void remove(PathNode old) {
        nodes.remove(old);
    }
}
