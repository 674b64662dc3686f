/*
 * Reuses the multi-event provider behaviour unchanged under this package's name.
 */
package de.meldavo.fsb.provider;

import com.meldavo.provider.MultiEventContentProvider;

public class ContentProvider extends MultiEventContentProvider {

}
