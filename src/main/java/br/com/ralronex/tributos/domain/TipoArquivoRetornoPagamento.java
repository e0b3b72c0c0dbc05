/*
 * Formats of payment return files, each with a numeric code and a flag set true for the CNAB240
 * layouts. Callers map a stored code back to a format with fromCodigo and then branch on
 * isCnab240.
 */
package br.com.ralronex.tributos.domain;

public enum TipoArquivoRetornoPagamento {

    NAO_IDENTIFICADO(0l, false),
    FEBRABAN(1l, false),
    BOLETO(2l, false),
    SUPER_SIMPLES(3l, false),
    DEBITO_AUTOMATICO(4l, false),
    SIAFI(5l, false),
    CBR643(6l, false),
    CNR(7l, false),
    CNAB240_BANCO_DO_BRASIL(8l, true),
    CNAB240(9l, true),
    CBR643_PONTAL_DO_PARANA(10l, false),
    CNAB240_SANTANDER(11l, true),
    CNAB240_SIGCB(12l, true),
    CNAB400_SIGCB(13l, false),
    CNAB240_SICREDI(14l, true),
    CNAB400_BRADESCO(15l, false),
    RETORNO_PIX(16l, false),
    CNAB240_CRESOL(17l, true),
    CNAB400_CRESOL(18l, false),
    CNAB240_SICOOB(19l, true),
    CNAB400_SICREDI(297l, false),
    CNAB240_CREDISIS(20l, true),
    ;

    private Long codigo;
    private boolean cnab240;

    TipoArquivoRetornoPagamento(Long codigo, boolean cnab240) {
        this.codigo = codigo;
        this.cnab240 = cnab240;
    }

    /**
     * Linear scan over all constants using equals, so boxed codes compare by value. Example:
     * fromCodigo(9L) returns CNAB240, while an unmatched or null code returns null, which callers
     * must handle.
     */
    public static TipoArquivoRetornoPagamento fromCodigo(Long codigo) {
        for (TipoArquivoRetornoPagamento t : TipoArquivoRetornoPagamento.values()) {
            if (t.getCodigo().equals(codigo)) {
                return t;
            }
        }
        return null;
    }

    public Long getCodigo() {
        return codigo;
    }

    public boolean isCnab240() {
        return cnab240;
    }
}
