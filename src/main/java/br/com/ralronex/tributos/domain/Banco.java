package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.Length;

/**
 * A bank, keyed by its FEBRABAN (COMPE) code, with the codes of the banks the system integrates with.
 */
@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "BANCO")
public class Banco implements EloEntity<Long>, Serializable {

    public static final Long CODIGO_BANCO_BRASIL = 1L;
    public static final Long CODIGO_SANTANDER = 33L;
    public static final Long CODIGO_CREDISIS = 97L;
    public static final Long CODIGO_CAIXA_ECONOMICA = 104L;
    public static final Long CODIGO_CRESOL = 133L;
    public static final Long CODIGO_BRADESCO = 237L;
    public static final Long CODIGO_BANCO_ITAU = 341L;
    public static final Long CODIGO_DELBANK = 435L;
    public static final Long CODIGO_SICREDI = 748L;
    public static final Long CODIGO_SICOOB = 756L;

    /**
     * The bank's code, which is also the key (column BANCO, as joined by ContaBancaria and Agencia).
     */
    @Id
    @NotNull
    @Caption("Código")
    @Column(name = "BANCO")
    private Long id;

    @NotNull
    @Length(max = 50)
    @Caption("Descrição")
    private String descricao;

    public boolean isCaixaEconomica() {
        return CODIGO_CAIXA_ECONOMICA.equals(id);
    }
}
