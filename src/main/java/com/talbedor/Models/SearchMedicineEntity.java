package com.talbedor.Models;

import com.talbedor.utils.Medicine;

/**
 * A product of the search reply; its fields are those of Medicine.
 */
public class SearchMedicineEntity extends Medicine {
}
