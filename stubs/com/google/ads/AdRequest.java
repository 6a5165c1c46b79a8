// Stand-in for the closed legacy AdMob jar: a request for an advert.
package com.google.ads;

public class AdRequest
{
}
