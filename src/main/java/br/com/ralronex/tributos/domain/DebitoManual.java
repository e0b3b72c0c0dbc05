/*
 * Entity for a manually registered debit, keyed by entidade plus a sequence-numbered id. It holds
 * the debt's identifying columns, an optional process reference, a reason and the registering
 * user, with length checks on the two strings. The factory method builds a new, unsaved instance
 * from a DTO.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.DebitoManualDTO;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.Length;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribdebitomanual")
@SuppressWarnings("PMD")
public class DebitoManual implements Serializable, EloEntity<DebitoManualId> {

    @EmbeddedId
    private DebitoManualId id;
    
    @NotNull(message = "Data inclusão é obrigatória no Débito Manual")
    private LocalDate dataInclusao;
    
    private Long exercicioProcesso;
    
    private Long idProcesso;
    
    @NotNull(message = "Exercício débito é obrigatório no Débito Manual")
    private Long exercicioDebito;
    
    @NotNull(message = "Tipo Cadastro é obrigatório no Débito Manual")
    private Long tipoCadastro;
    
    @NotNull(message = "Cadastro é obrigatório no Débito Manual") 
    private Long cadastroGeral;
    
    @NotNull(message = "Dívida é obrigatória no Débito Manual")
    @Column(name = "guiarecolhimento")
    private Long divida;
    
    @NotNull(message = "Subdivida é obrigatória no Débito Manual")
    private Long subDivida;
    
    @Length(max = 1000, message = "Tamanho máximo do motivo é 1000 caracteres")
    private String motivo;
    
    @Length(max = 15, message = "Tamanho máximo do usuário é 15 caracteres")
    private String usuario;
    
    /**
     * Sets only entidade in the key, leaving idDebitoManual null, and leaves exercicioProcesso,
     * idProcesso and motivo unset, so callers must fill these before saving if needed.
     */
    public static final DebitoManual of(Long entidade, String usuario, DebitoManualDTO debitoManualDTO) {
        DebitoManualId debitoManualId = new DebitoManualId();
        debitoManualId.setEntidade(entidade);
        
        DebitoManual debitoManual = new DebitoManual();
        debitoManual.setId(debitoManualId);
        // The DTO's exercicio becomes the debt's year (exercicioDebito), not the process year.
        debitoManual.setExercicioDebito(debitoManualDTO.getExercicio());
        // Throws NullPointerException if the DTO has no tipoCadastro, because getValue is called
        // on it directly.
        debitoManual.setTipoCadastro(debitoManualDTO.getTipoCadastro().getValue());
        debitoManual.setCadastroGeral(debitoManualDTO.getCadastroGeral());
        debitoManual.setDivida(debitoManualDTO.getDivida());
        debitoManual.setSubDivida(debitoManualDTO.getSubDivida());
        // The 15-character limit on usuario is not checked here; it applies only when the entity
        // is validated.
        debitoManual.setUsuario(usuario);
        // The inclusion date is today's date in the JVM's default time zone.
        debitoManual.setDataInclusao(LocalDate.now());
        
        return debitoManual;
    }
    
}
