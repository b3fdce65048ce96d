/* Stand-in for the AR System Java API (see README.md): an attachment. The helpers only name the type;
   attachment fields keep the Value they are given as it is. */
package com.remedy.arsys.api;

public class AttachmentInfo {
}
