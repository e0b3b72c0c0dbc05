package br.com.ralronex.report;

/**
 * Entry point of the report builders, one per report engine (Jasper layouts or Crystal .rpt layouts).
 */
public final class EloReportFactory {

    private EloReportFactory() {
    }

    public static EloReportBuilder jasper() {
        return new EloReportBuilder(EloReportBuilder.Engine.JASPER);
    }

    public static EloReportBuilder crystal() {
        return new EloReportBuilder(EloReportBuilder.Engine.CRYSTAL);
    }
}
