/* Stand-in for the business platform's report query parameters. */
package kd.bos.entity.report;

public class ReportQueryParam {
    private FilterInfo filter;

    public FilterInfo getFilter() { return filter; }
    public void setFilter(FilterInfo filter) { this.filter = filter; }
}
