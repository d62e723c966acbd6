/*
 * Holds the found products; Gson leaves the list null when the reply has none.
 */
package com.talbedor.Models;

import java.util.ArrayList;

/**
 * Reply of the product search.
 */
public class SearchMedicineResponse {
    public ArrayList<SearchMedicineEntity> productModel;
}
