/* Stand-in for the AR System Java API (see README.md): its presence marks the API as version 7.0. */
package com.remedy.arsys.api.internal;

public class Constants {
}
