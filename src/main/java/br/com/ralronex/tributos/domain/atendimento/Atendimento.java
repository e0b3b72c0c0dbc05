/*
 * JPA entity recording one service session: its type, start and end times, requester details,
 * optional taxpayer and required general registration. Lombok supplies accessors; equality and
 * hash code compare only the id, so two instances with the same id are equal whatever their other
 * fields hold.
 */
package br.com.ralronex.tributos.domain.atendimento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.Length;

@Entity
@Table
@Data
@EqualsAndHashCode(of = "id")
public class Atendimento implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S_ATENDIMENTO_ID")
    private Long id;

    /**
     * Stored in column tipo as the enum constant's name, so renaming a constant changes what is
     * read back.
     */
    @NotNull
    @Column(name = "tipo")
    @Enumerated(EnumType.STRING)
    private TipoAtendimento tipoAtendimento;

    private String atendenteCpfCnpj;

    @NotNull
    private LocalDateTime horarioInicio;

    /**
     * Null while the session is open; isFinalizado reads only this field.
     */
    private LocalDateTime horarioFim;

    @Length(max = 14)
    private String cpfCnpjRequerente;

    @Length(max = 150)
    private String nomeRequerente;

    @Length(max = 250)
    private String observacao;

    @ManyToOne
    private Pessoa contribuinte;

    @NotNull
    @ManyToOne
    private CadastroGeral cadastroGeral;

    @Enumerated(EnumType.STRING)
    private TipoFiltroAtendimento tipoFiltro;

    public Boolean isFinalizado() {
        return this.getHorarioFim() != null;
    }
}
