/*
 * Holds a list of user activities and a long response time.
 */
package com.talbedor.utils;

import java.util.List;

public class HomeScreenActivitiesResponse {
    public long ResponseTimeTicks;
    public List<UserActivityEntity> ListOfOrders;
}
