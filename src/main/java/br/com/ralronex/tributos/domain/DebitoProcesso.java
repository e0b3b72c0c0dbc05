/*
 * Links a debt to an administrative process, recording the process year, process id and an
 * optional note of at most 2000 characters. The debt key fields are plain writable columns,
 * validated as non-null, while the Debito association over those same columns is read-only. The
 * of() factory fills only the process side, leaving the id and debt key to the caller. copy()
 * re-creates the link for another register and subdivision, keeping only the entidade part of the
 * key.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;
import org.springframework.beans.BeanUtils;

@Entity
@Table(name = "tribdebitoprocesso")
@Data
@EqualsAndHashCode(of = "id", callSuper = false)
@ToString
public class DebitoProcesso implements EloEntity<DebitoProcessoId>, Serializable {

    @EmbeddedId
    private DebitoProcessoId id;

    /**
     * These debt key fields are the writable source of the columns that the debito association
     * reads.
     */
    @NotNull(message = "Exercício débito é obrigatório na Debito Processo")
    private Long exercicioDebito;

    @NotNull(message = "Tipo cadastro é obrigatório na Debito Processo")
    private Long tipoCadastro;

    @NotNull(message = "Cadastro é obrigatório na Debito Processo")
    private Long cadastroGeral;

    @Column(name = "guiarecolhimento")
    @NotNull(message = "Dívida é obrigatória na Debito Processo")
    private Long divida;

    @NotNull(message = "Subdivida é obrigatória na Debito Processo")
    private Long subDivida;

    /**
     * Every join column is non-insertable and non-updatable, so setting debito never changes
     * stored keys. The join uses entidade and exercicioDebito rather than a plain exercicio
     * column.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicioDebito", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro", insertable = false, updatable = false),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral", insertable = false, updatable = false),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", insertable = false, updatable = false),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida", insertable = false, updatable = false)
    })
    private Debito debito;

    @NotNull(message = "Exercício processo é obrigatório na Debito Processo")
    private Long exercicioProcesso;

    @NotNull(message = "Id Processo é obrigatório na Debito Processo")
    private Long idProcesso;

    @Length(max = 2000, message = "Tamanho máximo da observação é de 2000")
    private String observacao;

    public static final DebitoProcesso of(Long exercicioProcesso, Long idProcesso, String observacao) {
        final DebitoProcesso processo = new DebitoProcesso();
        processo.setExercicioProcesso(exercicioProcesso);
        processo.setIdProcesso(idProcesso);
        processo.setObservacao(observacao);
        return processo;
    }

    public DebitoProcesso copy(CadastroGeral newCadastro, Long newSubDivida, Debito newDebito) {
        DebitoProcesso debitoProcesso = new DebitoProcesso();
        // Carries over exercicioDebito, divida, exercicioProcesso, idProcesso and observacao; the
        // excluded fields are replaced below.
        BeanUtils.copyProperties(this,
                debitoProcesso,
                "id",
                "tipoCadastro",
                "cadastroGeral",
                "subDivida",
                "debito");

        // The new id holds only the current entidade, so its other key parts remain unset on the
        // builder.
        debitoProcesso.setId(
                DebitoProcessoId.builder().entidade(id.getEntidade()).build()
        );

        // Unlike in DebitoParcelaTributo, these values are what actually get stored, because the
        // debito join is read-only.
        debitoProcesso.setTipoCadastro(newCadastro.getTipoCadastro().getValue());
        debitoProcesso.setCadastroGeral(newCadastro.getCadastroGeral());
        debitoProcesso.setSubDivida(newSubDivida);
        debitoProcesso.setDebito(newDebito);

        return debitoProcesso;
    }
}
