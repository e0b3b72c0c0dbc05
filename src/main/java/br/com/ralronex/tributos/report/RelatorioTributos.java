/*
 * Enumerates four tax reports, each pairing a display title with a default report template file
 * name and an output PDF file name. The overloads that take modelo derive variant file names by
 * inserting modelo before each dot.
 */
package br.com.ralronex.tributos.report;

public enum RelatorioTributos {

    CADASTRO_AVULSO_COMPLETO("Espelho do Cadastro Avulso", "CadastroAvulsoCompleto.rpt", "CadastroAvulsoCompleto.pdf"),

    CADASTRO_IMOBILIARIO_COMPLETO("Espelho do Cadastro Imobiliário", "CadastroImobiliarioCompleto.rpt", "CadastroImobiliarioCompleto.pdf"),

    CADASTRO_MOBILIARIO_COMPLETO("Espelho do Cadastro Mobiliário", "CadastroMobiliarioCompleto.rpt", "CadastroMobiliarioCompleto.pdf"),

    DEBITO_AUTOMATICO("Identificação de Débito Automático", "DebitoAutomatico.rpt", "DebitoAutomatico.pdf");

    /**
     * None of the shown titles contains a dot, so getNome(modelo) returns them unchanged.
     */
    private final String nome;
    private final String defaultRpt;
    private final String nomePdf;

    RelatorioTributos(String nome, String defaultRpt, String nomePdf) {
        this.nome = nome;
        this.defaultRpt = defaultRpt;
        this.nomePdf = nomePdf;
    }

    public String getNome() {
        return nome;
    }

    /**
     * replace inserts modelo before every dot. For example, modelo "X" turns
     * "CadastroAvulsoCompleto.rpt" into "CadastroAvulsoCompletoX.rpt", and the dotless nome stays
     * unchanged.
     */
    public String getNome(String modelo) {
        return nome.replace(".", modelo + ".");
    }

    public String getDefaultRpt() {
        return defaultRpt;
    }

    public String getDefaultRpt(String modelo) {
        // For example, modelo "2" turns "DebitoAutomatico.rpt" into "DebitoAutomatico2.rpt".
        return defaultRpt.replace(".", modelo + ".");
    }

    public String getNomePdf() {
        return nomePdf;
    }

    public String getNomePdf(String modelo) {
        // The PDF name follows the same rule, and an empty modelo leaves the name unchanged.
        return nomePdf.replace(".", modelo + ".");
    }
}
