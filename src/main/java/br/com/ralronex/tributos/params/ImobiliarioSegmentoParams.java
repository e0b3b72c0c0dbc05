package br.com.ralronex.tributos.params;

import java.math.BigDecimal;

/**
 * Holds a registration key, a sequence number and a built area, through plain getters and setters.
 */
public class ImobiliarioSegmentoParams {

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Integer sequencia;

    /**
     * BigDecimal keeps the area exact, with no binary floating-point rounding.
     */
    private BigDecimal areaConstruida;

    public Long getTipoCadastro() {
        return tipoCadastro;
    }

    public void setTipoCadastro(Long tipoCadastro) {
        this.tipoCadastro = tipoCadastro;
    }

    public Long getCadastroGeral() {
        return cadastroGeral;
    }

    public void setCadastroGeral(Long cadastroGeral) {
        this.cadastroGeral = cadastroGeral;
    }

    public Integer getSequencia() {
        return sequencia;
    }

    /**
     * The argument is named segmento, but bean and JSON binding go by the setter name, so the
     * property stays sequencia.
     */
    public void setSequencia(Integer segmento) {
        this.sequencia = segmento;
    }

    public BigDecimal getAreaConstruida() {
        return areaConstruida;
    }

    public void setAreaConstruida(BigDecimal areaConstruida) {
        this.areaConstruida = areaConstruida;
    }
}
