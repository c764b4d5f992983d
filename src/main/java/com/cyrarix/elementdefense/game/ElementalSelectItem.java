package com.cyrarix.elementdefense.game;

   // A simple data object used to store information about selectable items.
    public class ElementalSelectItem {
        
        /**
         * Only the owning view is set here. Position, edges, label, selection and index keep Java
         * defaults until assigned.
         */
        public ElementalSelectItem(ElementalSelectView _ElementalSelectView) {
            view = _ElementalSelectView;
        }

        // View which owns this item
        final ElementalSelectView view;
        
        // Location
        int x, y;
        
        // Right and bottom edges
        int right, bottom;
        
        // User visible label
        String label;
        
        // Selected?
        boolean selected;
        
        // Index of this item
        int index;
        
        
    }
