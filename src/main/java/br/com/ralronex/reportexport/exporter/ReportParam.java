package br.com.ralronex.reportexport.exporter;

import lombok.Getter;

import org.springframework.data.domain.Page;

/**
 * What to export: a page of DTOs of one class, the columns to show (comma-separated field paths of
 * the DTO), the columns to total, the most records to show (0 for all of the page), a title and the
 * search filter the data was selected with.
 *
 * @param <T> the DTO class of the rows
 */
@Getter
public class ReportParam<T> {

    private final Class<T> clazzDTO;
    private final String fields;
    private final String sumFields;
    private final int maxRecord;
    private final Page<T> page;
    private final String reportTitle;
    private final String searchFilter;

    private ReportParam(ReportParamBuilder<T> builder) {
        this.clazzDTO = builder.clazzDTO;
        this.fields = builder.fields;
        this.sumFields = builder.sumFields;
        this.maxRecord = builder.maxRecord;
        this.page = builder.page;
        this.reportTitle = builder.reportTitle;
        this.searchFilter = builder.searchFilter;
    }

    public static <T> ReportParamBuilder<T> builder() {
        return new ReportParamBuilder<>();
    }

    /**
     * Builder of {@link ReportParam}. Setting the DTO class fixes the row type of the builder, so
     * {@code ReportParam.builder().clazzDTO(X.class)...build()} gives a {@code ReportParam<X>}.
     */
    public static class ReportParamBuilder<T> {
        private Class<T> clazzDTO;
        private String fields;
        private String sumFields;
        private int maxRecord;
        private Page<T> page;
        private String reportTitle;
        private String searchFilter;

        @SuppressWarnings("unchecked")
        public <R> ReportParamBuilder<R> clazzDTO(Class<R> clazzDTO) {
            ReportParamBuilder<R> self = (ReportParamBuilder<R>) this;
            self.clazzDTO = clazzDTO;
            return self;
        }

        public ReportParamBuilder<T> fields(String fields) {
            this.fields = fields;
            return this;
        }

        public ReportParamBuilder<T> sumFields(String sumFields) {
            this.sumFields = sumFields;
            return this;
        }

        public ReportParamBuilder<T> maxRecord(int maxRecord) {
            this.maxRecord = maxRecord;
            return this;
        }

        public ReportParamBuilder<T> page(Page<T> page) {
            this.page = page;
            return this;
        }

        public ReportParamBuilder<T> reportTitle(String reportTitle) {
            this.reportTitle = reportTitle;
            return this;
        }

        public ReportParamBuilder<T> searchFilter(String searchFilter) {
            this.searchFilter = searchFilter;
            return this;
        }

        public ReportParam<T> build() {
            return new ReportParam<>(this);
        }
    }
}
