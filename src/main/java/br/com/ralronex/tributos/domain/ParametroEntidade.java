/*
 * Maps one parameter row that belongs to an entity and a module, with a parameter name and a
 * free-text value. It also records a description, an observation, a user and a date. Unlike the
 * other parameter entities here, it is not audited, and it has no table annotation. The accessors
 * are written by hand and contain no logic.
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

import org.hibernate.validator.constraints.Length;

@Entity(name = "parametroentidade")
@ToString
public class ParametroEntidade implements EloEntity<Long> {

    /**
     * The primary key is stored in the idkey column and is filled from the named sequence through
     * EloSequence.
     */
    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_PARAMETROENTIDADE_ID")
    private Long id;

    /**
     * The entity is held as a plain Long identifier, not as a mapped relation, so nothing checks
     * that the referenced row exists.
     */
    @Caption("Entidade")
    @NotNull
    private Long entidade;

    /**
     * Validation limits the module code to 2 characters and requires it to be present.
     */
    @Caption("Módulo")
    @Length(max = 2)
    @NotNull
    private String modulo;

    /**
     * Here the parameter name may be up to 100 characters, while the per-exercise and general
     * parameter entities allow only 30.
     */
    @Caption("Parâmetro")
    @Length(max = 100)
    @NotNull
    private String parametro;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * The value is untyped text of at most 100 characters, so callers must parse it into whatever
     * type the parameter represents.
     */
    @Length(max = 100)
    @Caption("Valor")
    private String valor;

    @Length(max = 200)
    @Caption("Observação")
    private String observacao;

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

    public Long getEntidade() {
        return entidade;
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

    public void setEntidade(Long entidade) {
        this.entidade = entidade;
    }

    public void setModulo(String modulo) {
        this.modulo = modulo;
    }

    public void setParametro(String parametro) {
        this.parametro = parametro;
    }

}
