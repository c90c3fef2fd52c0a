/*
 * Follows the redirect chain of a scanned URI and shows each hop under the scan result.
 * retrieveSupplementalInfo parses the result's URI and asks HttpHelper.unredirect for the next
 * location. For each hop it appends one line holding the localized redirect label and the new URI.
 * It stops once a lookup returns the same URI, or after MAX_REDIRECTS hops.
 */
package com.ce.android.base.app.scannerv2.result.supplement;

import android.content.Context;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.scannerv2.HttpHelper;
import com.ce.android.base.app.scannerv2.history.HistoryManager;
import com.google.zxing.client.result.URIParsedResult;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

final class URIResultInfoRetriever extends SupplementalInfoRetriever {

  private static final int MAX_REDIRECTS = 5;

  private final URIParsedResult result;
  private final String redirectString;

  URIResultInfoRetriever(TextView textView,
                         URIParsedResult result,
                         HistoryManager historyManager,
                         Context context) {
    super(textView, historyManager);
    redirectString = context.getString(R.string.msg_redirect);
    this.result = result;
  }

  @Override
  void retrieveSupplementalInfo() throws IOException {
    // look up the redirect URI
    URI oldURI;
    try {
      oldURI = new URI(result.getURI());
    } catch (URISyntaxException e) {
      // A URI that fails to parse adds no supplemental lines at all.
      return;
    }

    URI newURI = HttpHelper.unredirect(oldURI);
    int count = 0;
    // count++ compares the old value before incrementing, so at most MAX_REDIRECTS lines are
    // appended even if the location keeps changing.
    while (count++ < MAX_REDIRECTS && !oldURI.equals(newURI)) {
      append(result.getDisplayResult(),
             null,
             new String[] { redirectString + " : " + newURI },
             newURI.toString());
      oldURI = newURI;
      newURI = HttpHelper.unredirect(newURI);
    }
 
  }

}
