/*
 * Holds one event's details as strings (title, location, date-time, event id, type and creator id)
 * so that each list row in DisplayListView can be built from one object and read back when tapped.
 */
package com.selrator.EventManager;

    public class Contacts {

        private String uid;
        private String edatetime;
        private String location;
        private String title;
        private String eid;
        private String type;

        /**
         * Arguments arrive in the order title, location, edatetime, eid, type, uid, which differs
         * from the field order, so callers must keep this sequence; DisplayListView passes them
         * exactly so.
         */
        public  Contacts(String title, String location, String edatetime, String eid, String type, String uid) {
            this.setedatetime(edatetime);
            this.setTitle(title);
            this.setlocation(location);
            this.setEid(eid);
            this.setUid(uid);
            this.setType(type);
        }

        public String getlocation() {
            return location;
        }

        public String getedatetime() {
            return edatetime;
        }

        public String getTitle() {
            return title;
        }

        public String getEid() { return eid; }

        public String getUid() {
            return uid;
        }

        public String getType() { return type; }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setEid(String eid) {this.eid = eid;}

        public void setUid(String uid) {this.uid = uid;}

        public void setlocation(String location) {
            this.location = location;
        }

        public void setedatetime(String edatetime) {
            this.edatetime = edatetime;
        }

        public void setType(String type) {this.type = type;}
    }
