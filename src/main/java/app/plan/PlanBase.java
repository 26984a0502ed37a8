/*
 * Empty abstract class that adds nothing beyond implementing Callback.
 */
package app.plan;

import app.common.Callback;

public abstract class PlanBase implements Callback 
{
}
