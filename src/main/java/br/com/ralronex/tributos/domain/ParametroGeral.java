/*
 * Holds global parameters that are keyed only by module and parameter name, with no entity or
 * exercise scope. Envers audits the entity, and its text value allows up to 1500 characters. The
 * accessors are plain field reads and writes.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.validation.constraints.NotNull;

import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.validator.constraints.Length;

@Entity(name = "parametrogeral")
@ToString
@Audited
public class ParametroGeral implements EloEntity<Long> {

    /**
     * The primary key is the idkey column, filled from the named sequence through EloSequence.
     */
    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_PARAMETROGERAL_ID")
    private Long id;

    /**
     * Validation requires a module code of at most 2 characters.
     */
    @Caption("Módulo")
    @Length(max = 2)
    @NotNull
    private String modulo;

    /**
     * The parameter name is required and limited to 30 characters.
     */
    @Caption("Parâmetro")
    @Length(max = 30)
    @NotNull
    private String parametro;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * With a limit of 1500 characters, this is the largest value field among the parameter
     * entities, and it is stored as text that callers must parse.
     */
    @Length(max = 1500)
    @Caption("Valor")
    private String valor;

    @Length(max = 200)
    @Caption("Observação")
    private String observacao;

    /**
     * The user, the observation and the date are optional fields that only the caller fills,
     * through the setters.
     */
    @Length(max = 250)
    @Caption("Usuário")
    private String usuario;

    @Caption("Data")
    private LocalDate data;

    public String getDescricao() {
        return descricao;
    }

    public String getValor() {
        return valor;
    }

    public String getObservacao() {
        return observacao;
    }

    public String getUsuario() {
        return usuario;
    }

    public LocalDate getData() {
        return data;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public void setData(LocalDate data) {
        this.data = data;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getModulo() {
        return modulo;
    }

    public String getParametro() {
        return parametro;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public void setModulo(String modulo) {
        this.modulo = modulo;
    }

    public void setParametro(String parametro) {
        this.parametro = parametro;
    }

}
