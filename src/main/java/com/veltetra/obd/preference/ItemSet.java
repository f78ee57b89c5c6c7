package com.veltetra.obd.preference;

/**
 * This class represents entity of a page.
 * similar to String[], a storage of the entity
 * is a simple array of DisplayItem.
 *
 **/
public class ItemSet {
        /**
         * array storage.
         **/
        public DisplayItem[] Items = null;
        
        /**
         * Identifier of this set.
         **/
        public int Id = -1;

        /**
         * regular constructor.
         **/
        public ItemSet() {
                ;
        }

        /**
         * copy constructor.
         **/
        public ItemSet(ItemSet Src) {
                Id = Src.Id;
                // Src.Items must not be null, or this throws NullPointerException; a set built by
                // the default constructor keeps Items null.
                Items = new DisplayItem[Src.Items.length];

                for (int i = 0; i < Src.Items.length; i++) {
                        // Each item is copied with its own copy constructor, so the copy shares no
                        // DisplayItem with Src.
                        Items[i] = new DisplayItem(Src.Items[i]);
                }
        }
}
