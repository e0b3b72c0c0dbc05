/*
 * Carries the input for generating a debit tied to laudos. It holds the requester's cadastro type
 * and general cadastro, how many laudos are involved, their total value and a free-text note. It
 * is a plain bean with hand-written getters and setters and no defaults, so any field left unset
 * reads as null.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

public class ParamGeraDebitoLaudoDTO {

    private Long tipoCadastroRequerente;
    private Long cadastroGeralRequerente;
    private Long quantidadeLaudos;
    /**
     * The total is stored exactly as given; nothing here checks it against quantidadeLaudos or
     * derives it from a unit price.
     */
    private BigDecimal valorTotalLaudos;
    private String observacao;

    public Long getTipoCadastroRequerente() {
        return tipoCadastroRequerente;
    }

    public void setTipoCadastroRequerente(Long tipoCadastroRequerente) {
        this.tipoCadastroRequerente = tipoCadastroRequerente;
    }

    public Long getCadastroGeralRequerente() {
        return cadastroGeralRequerente;
    }

    public void setCadastroGeralRequerente(Long cadastroGeralRequerente) {
        this.cadastroGeralRequerente = cadastroGeralRequerente;
    }

    public Long getQuantidadeLaudos() {
        return quantidadeLaudos;
    }

    public void setQuantidadeLaudos(Long quantidadeLaudos) {
        this.quantidadeLaudos = quantidadeLaudos;
    }

    public BigDecimal getValorTotalLaudos() {
        return valorTotalLaudos;
    }

    public void setValorTotalLaudos(BigDecimal valorTotalLaudos) {
        this.valorTotalLaudos = valorTotalLaudos;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }
}
