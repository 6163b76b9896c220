/*
 * Parse-backed report naming a reporter and a reported user. Both setters return this so calls can
 * chain, as in new Report().reporter(a).reported(b).
 */
package net.jalvivia.android.fresh.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Report")
public class Report extends ParseObject {

    public Report reporter(User pReporter){
        this.put("reporter", pReporter);
        return this;
    }
    public Report reported(User pReported){
        this.put("reported", pReported);
        return this;
    }
}
