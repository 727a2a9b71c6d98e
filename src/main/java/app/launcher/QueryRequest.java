/*
 * Holds the parameters of a typed query over a date range: the result class, start and end dates,
 * columns, selection, sort order and grouping.
 */
package app.launcher;

import java.util.Date;

public class QueryRequest<T> {
    private Class<T> type;
    private Date startDate;
    private Date endDate;
    private String sortOrder;
    private String selection;
    private String[] columns;
    private String groupBy;

    public QueryRequest(Class<T> type, Date startDate, Date endDate, String[] columns,
            String selection, String sortOrder, String groupBy) {
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.sortOrder = sortOrder;
        this.selection = selection;
        this.columns = columns;
        this.groupBy = groupBy;
    }

    public Class<T> getType() {
        return type;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getSelection() {
        return selection;
    }

    /**
     * Returns the same array passed to the constructor, so changes made through it are seen by the
     * request.
     */
    public String[] getColumns() {
        return columns;
    }
}
