/*
 * Holds one activity's basic info, its child user activities, a list of updated GUIDs and a
 * persistence flag.
 */
package com.talbedor.utils;

import java.util.List;

public class ActivityDetails {
    public ActivityEntity ActivityBasicInfo ;
    public List<UserActivityEntity> ChildUserActivities;
    public List<String> SecondLevelActivitiesUpdatedGuidList;
    public boolean IsActivityPersistanceRequired;

}
