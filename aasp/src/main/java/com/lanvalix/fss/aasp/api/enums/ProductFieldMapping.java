/*
 * Maps each field name to the product templates that use it and answers lookups over that table.
 * findByName resolves one constant by case-insensitive name and falls back to UNKNOWN.
 * getProductList scans every constant's product array and collects those naming the given product.
 * getProductListForSsoManager runs the same scan and then drops the FSS_-prefixed fields and
 * PatronBarcode.
 */
package com.lanvalix.fss.aasp.api.enums;

import static com.lanvalix.fss.aasp.api.TemplateNames.ASPEN;
import static com.lanvalix.fss.aasp.api.TemplateNames.DAP;
import static com.lanvalix.fss.aasp.api.TemplateNames.DESTINY;
import static com.lanvalix.fss.aasp.api.TemplateNames.UNIVERSAL_DISCOVERY;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public enum ProductFieldMapping {
	/**
	 * UNKNOWN holds one empty string, so a product lookup with an empty name returns UNKNOWN.
	 */
	UNKNOWN              (new String[] {""}),
	LoginID              (new String[] {DESTINY}),
	DistrictID              (new String[] {DESTINY,ASPEN}),
	EmailAddress1           (new String[] {DESTINY}),
	EmailAddress2           (new String[] {DESTINY}),
	FSS_LAUNCH_URL          (new String[] {DESTINY,UNIVERSAL_DISCOVERY}),
	FSS_RETURNTO_URL        (new String[] {DESTINY,UNIVERSAL_DISCOVERY}),
	FSS_USER_EMAIL          (new String[] {DESTINY,UNIVERSAL_DISCOVERY}),
	FSS_USER_GRADE          (new String[] {DESTINY,UNIVERSAL_DISCOVERY}),
	FSS_USER_FIRSTNAME      (new String[] {DESTINY,UNIVERSAL_DISCOVERY}),
	FSS_USER_MIDDLENAME     (new String[] {DESTINY, UNIVERSAL_DISCOVERY}),
	FSS_USER_LASTNAME       (new String[] {DESTINY,UNIVERSAL_DISCOVERY}),
	UserField1           (new String[] {DESTINY}),
	UserField2          (new String[] {DESTINY}),
	UserField3          (new String[] {DESTINY}),
	UserField4          (new String[] {DESTINY}),
	UserField5          (new String[] {DESTINY}),
	PatronBarcode       (new String[] {DESTINY}),
	UserGuid            (new String[] {UNIVERSAL_DISCOVERY,DAP});	

	private String [] products;

	private ProductFieldMapping(String [] productName) {
		this.products = productName;
	}

	public String [] getProduct() {
		return products;
	}

	public static ProductFieldMapping findByName (String name) {
		for (ProductFieldMapping productMapping : values()) {
			if (productMapping.name().equalsIgnoreCase(name)) {
				return productMapping;
			}
		}
		return UNKNOWN;
	}
	
	/**
	 * Results follow declaration order, and a null name matches nothing, which gives an empty
	 * list. With distinct template names, DAP yields only UserGuid.
	 */
	public static List<ProductFieldMapping> getProductList(String productName){
		List<ProductFieldMapping> productListing = new ArrayList<ProductFieldMapping>();
		for(ProductFieldMapping prod : ProductFieldMapping.values()){
			String[] fields = prod.getProduct();
			for(String field: fields){
				if(field.equalsIgnoreCase(productName)){
					productListing.add(prod);
				}
			}
		}
		return productListing;
	}
	
	public static List<ProductFieldMapping> getProductListForSsoManager(String productName){
        List<ProductFieldMapping> productListing = new ArrayList<ProductFieldMapping>();
        for(ProductFieldMapping prod : ProductFieldMapping.values()){
            String[] fields = prod.getProduct();
            for(String field: fields){
                if(field.equalsIgnoreCase(productName)){
                    productListing.add(prod);
                }
            }
        }
        // Removal goes through the iterator because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<ProductFieldMapping> iter = productListing.iterator();
        while (iter.hasNext()) {
            ProductFieldMapping mapping = iter.next();
            // The case-insensitive match catches the PatronBarcode constant despite its lower-case
            // c. With distinct template names, DESTINY is left with LoginID, DistrictID, the two
            // email fields and UserField1 to UserField5.
            if (mapping.name().startsWith("FSS_") || mapping.name().equalsIgnoreCase("PatronBarCode") ) {
                iter.remove();
            }
        }
        return productListing;
   }

}
