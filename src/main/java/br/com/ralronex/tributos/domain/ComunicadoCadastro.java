/*
 * Audited JPA entity that links one notice to one registered person. It holds that person's
 * boleto, delivery status and owned child rows for debits and e-mail notifications. It also lists
 * the missing parts of the person's main address and picks an e-mail address, preferring the main
 * contact.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro;
import br.com.ralronex.tributos.dto.SituacaoNotificacaoComunicadoCadastro;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;

@Entity
@Audited
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Table(name = "TribComunicadoCadastro")
public class ComunicadoCadastro implements EloEntity<ComunicadoCadastroId>, Serializable {

  @EmbeddedId
  private ComunicadoCadastroId id;

  /**
   * The audit history stores only the reference, and the target entity is not versioned.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
  @JoinColumns({
      @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro"),
      @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral")
  })
  private CadastroGeral cadastroGeral;

  @ManyToOne
  @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
  @JoinColumn(name = "pessoa", referencedColumnName = "pessoa")
  private Pessoa pessoa;

  /**
   * entidade is read through a formula, so this relation does not write it; the other two columns
   * are plain joins. NotAudited keeps the boleto out of history.
   */
  @ManyToOne
  @NotAudited
  @JoinColumnsOrFormulas({
      @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
      @JoinColumnOrFormula(column = @JoinColumn(name = "exerciciobloqueto", referencedColumnName = "exerciciobloqueto")),
      @JoinColumnOrFormula(column = @JoinColumn(name = "bloqueto", referencedColumnName = "bloqueto"))
  })
  private Bloqueto boleto;

  private SituacaoComunicadoCadastro situacao;

  @Enumerated(EnumType.STRING)
  private SituacaoNotificacaoComunicadoCadastro situacaoNotificacao = SituacaoNotificacaoComunicadoCadastro.NAO_ENVIADA;

  private String descricaoSituacao;

  private LocalDate dataCiencia;
  
  /**
   * A one-way join on all four key columns, so debit rows share this row's key values. Every
   * operation cascades, and removing an element deletes its row.
   */
  @NotAudited
  @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
  @JoinColumns({
      @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
      @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
      @JoinColumn(name = "idComunicado", referencedColumnName = "idComunicado"),
      @JoinColumn(name = "sequencia", referencedColumnName = "sequencia")
  })
  private List<ComunicadoDebito> comunicadoDebitos = new ArrayList<>();

  private String mensagemErroBoleto;
  
  /**
   * Unlike comunicadoDebitos, this list has no initial value, so on a new instance it stays null
   * until assigned.
   */
  @NotAudited
  @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
  @JoinColumns({
      @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
      @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
      @JoinColumn(name = "idComunicado", referencedColumnName = "idComunicado"),
      @JoinColumn(name = "sequencia", referencedColumnName = "sequencia")
  })
  private List<ComunicadoCadastroNotificacaoEmail> notificacaoEmails;
  
  private Long idArquivoNotificacao;

  /**
   * Passes this row's pessoa to the static check, so pessoa must be set.
   */
  public List<String> getInconsistencias() {
    return getInconsistencias(this.pessoa);
  }

  /**
   * Returns an empty list when the address is complete. With no main address it returns only one
   * message; otherwise it gives one label per failing field. For example, a blank city and number
   * "0" give ["Cidade", "Número"].
   */
  public static List<String> getInconsistencias(Pessoa pessoa) {
    EnderecoPessoa enderecoPessoa = pessoa.getEnderecoPrincipal();
    List<String> listInconsistencias = new ArrayList<>();

    if (Objects.isNull(enderecoPessoa)) {
      listInconsistencias.add("Endereço principal inválido");
    } else {
      if (Objects.isNull(enderecoPessoa.getCep()) || StringUtils.isBlank(enderecoPessoa.getCep().toString())) {
        listInconsistencias.add("CEP");
      }

      if (Objects.isNull(enderecoPessoa.getCidade()) || StringUtils.isBlank(enderecoPessoa.getCidade().getDescricao())) {
        listInconsistencias.add("Cidade");
      }

      if (Objects.isNull(enderecoPessoa.getUnidadeFederacao()) || StringUtils.isBlank(enderecoPessoa.getUnidadeFederacao().getDescricao())) {
        listInconsistencias.add("UF");
      }

      // A number of "0" counts as missing, the same as null or blank.
      if (Objects.isNull(enderecoPessoa.getNumero()) ||
              StringUtils.isBlank(enderecoPessoa.getNumero()) ||
              enderecoPessoa.getNumero().equals("0")) {
        listInconsistencias.add("Número");
      }

      if (Objects.isNull(enderecoPessoa.getLogradouro()) || StringUtils.isBlank(enderecoPessoa.getLogradouro().getDescricao())) {
        listInconsistencias.add("Logr.");
      }
    }

    return listInconsistencias;
  }
  
  /**
   * Kept out of JSON. It returns the main contact's e-mail if that is non-blank, otherwise the
   * first contact in getContatos order with a non-blank e-mail, or null when there is none.
   */
  @JsonIgnore
  public String getEmailPessoa() {
    return Optional.ofNullable(pessoa.getContatoPrincipal())
        .map(ContatoPessoa::getEmail)
        .filter(email -> !email.isBlank())
        .orElseGet(() -> pessoa.getContatos().stream()
            .filter(contato -> Objects.nonNull(contato.getEmail()) && !contato.getEmail().isBlank())
            .findFirst()
            .map(ContatoPessoa::getEmail)
            .orElse(null));
  }

}
