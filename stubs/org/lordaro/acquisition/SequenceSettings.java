// Stand-in for the Studio host application's SequenceSettings.
package org.lordaro.acquisition;

public class SequenceSettings {
}
