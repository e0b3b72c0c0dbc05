/*
 * Mutable holder for the six values that identify an automatic-debit option. Callers either use
 * the all-arguments constructor or start empty and fill fields through the setters. No check is
 * made on any value.
 */
package br.com.ralronex.tributos.params;

import br.com.ralronex.tributos.domain.TipoCadastro;

import lombok.ToString;

/**
 * Lombok generates a toString over every field, null ones included.
 */
@ToString
public class DebitoAutomaticoParams {

    private Long exercicio;

    /**
     * Unlike the other identifiers here, this one is the domain TipoCadastro type and not a Long.
     */
    private TipoCadastro tipoCadastro;

    private Long cadastroGeral;

    private Long guiaRecolhimento;

    private Long subDivida;

    private Long opcaoDebitoAutomatico;

    public TipoCadastro getTipoCadastro() {
        return tipoCadastro;
    }

    public void setTipoCadastro(TipoCadastro tipoCadastro) {
        this.tipoCadastro = tipoCadastro;
    }

    public Long getCadastroGeral() {
        return cadastroGeral;
    }

    public void setCadastroGeral(Long cadastroGeral) {
        this.cadastroGeral = cadastroGeral;
    }

    /**
     * Leaves every field null, so the object must be filled through the setters before use.
     */
    public DebitoAutomaticoParams() {
    }

    public Long getExercicio() {
        return exercicio;
    }

    public Long getGuiaRecolhimento() {
        return guiaRecolhimento;
    }

    public Long getSubDivida() {
        return subDivida;
    }

    public void setExercicio(Long exercicio) {
        this.exercicio = exercicio;
    }

    public void setGuiaRecolhimento(Long guiaRecolhimento) {
        this.guiaRecolhimento = guiaRecolhimento;
    }

    public void setSubDivida(Long subDivida) {
        this.subDivida = subDivida;
    }

    public Long getOpcaoDebitoAutomatico() {
        return opcaoDebitoAutomatico;
    }

    public void setOpcaoDebitoAutomatico(Long opcaoDebitoAutomatico) {
        this.opcaoDebitoAutomatico = opcaoDebitoAutomatico;
    }

    /**
     * Arguments follow this order: exercicio, tipoCadastro, cadastroGeral, guiaRecolhimento,
     * subDivida, opcaoDebitoAutomatico. Nulls are stored as given, with no check.
     */
    public DebitoAutomaticoParams(Long exercicio, TipoCadastro tipoCadastro,  Long cadastroGeral, Long guiaRecolhimento, Long subDivida, Long opcaoDebitoAutomatico) {
        this.exercicio = exercicio;
        this.tipoCadastro = tipoCadastro;
        this.cadastroGeral = cadastroGeral;
        this.guiaRecolhimento = guiaRecolhimento;
        this.subDivida = subDivida;
        this.opcaoDebitoAutomatico = opcaoDebitoAutomatico;
    }
}
