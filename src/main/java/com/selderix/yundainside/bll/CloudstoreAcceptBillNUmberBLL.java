/*
 * Declares an empty class; it holds no state and no behavior.
 */
package com.selderix.yundainside.bll;

public class CloudstoreAcceptBillNUmberBLL {
}
