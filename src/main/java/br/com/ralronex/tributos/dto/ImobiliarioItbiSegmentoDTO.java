/*
 * Carries one segment of a registration, identified by the registration keys plus a sequence
 * number, with its type, two areas and a construction value, exposed only through plain getters
 * and setters.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

public class ImobiliarioItbiSegmentoDTO {

    /**
     * Every field is a wrapper type with no default, so any value not set reads back as null and
     * unboxing it throws NullPointerException.
     */
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Integer sequencia;
    private Integer tipoSegmento;
    private BigDecimal areaConstruida;
    private BigDecimal areaItbi;
    private BigDecimal valorConstrucao;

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
     * Stores its argument as the sequence number despite the parameter name; the segment type is
     * set separately through setTipoSegmento.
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

    public BigDecimal getAreaItbi() {
        return areaItbi;
    }

    public void setAreaItbi(BigDecimal areaItbi) {
        this.areaItbi = areaItbi;
    }

    public Integer getTipoSegmento() {
        return tipoSegmento;
    }

    public void setTipoSegmento(Integer tipoSegmento) {
        this.tipoSegmento = tipoSegmento;
    }

    public BigDecimal getValorConstrucao() {
        return valorConstrucao;
    }

    public void setValorConstrucao(BigDecimal valorConstrucao) {
        this.valorConstrucao = valorConstrucao;
    }
}
