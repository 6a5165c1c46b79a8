// Stand-in for the closed Amazon in-app purchasing (v1) jar; the stand-in never sends one.
package com.amazon.inapp.purchasing;

/**
 * Empty in this stub; Amazon's class carries the receipts and revoked SKUs.
 */
public class PurchaseUpdatesResponse
{
}
