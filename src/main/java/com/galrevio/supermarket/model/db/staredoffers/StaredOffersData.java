package com.galrevio.supermarket.model.db.staredoffers;

import com.galrevio.supermarket.model.db.products.ProductData;

/**
 * Gson model of one starred offer: a product, with the same fields (offer and favourite are "1"
 * or "0", prices and total_rate are Strings).
 */
public class StaredOffersData extends ProductData {
}
