/*
 * Carries a contencioso debit for transfer: the static factory copies an entity's id, status,
 * debit id, installments, tributes, total and detailed debt into a new instance, and
 * equalsToEntity matches an instance back to an entity by its composite key. Lombok generates the
 * accessors, and equality and hashing use only the id field, so two instances with equal ids are
 * equal whatever their other state.
 */
package br.com.ralronex.tributos.dto.contencioso;

import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.ContenciosoDebitoParcela;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "id")
public class ContenciosoDebitoDTO implements Serializable {

  /**
   * Needs a non-null entity with a non-null situacao, since getValue is called on it. The entity's
   * lists are assigned as returned, not copied here, and parcelasParcial and selecionado keep
   * their field defaults of an empty list and false.
   */
  public static ContenciosoDebitoDTO of(final ContenciosoDebito contenciosoDebito) {
    ContenciosoDebitoDTO dto = new ContenciosoDebitoDTO();

    dto.setId(ContenciosoDebitosIdDTO.of(contenciosoDebito));
    dto.setSituacao(contenciosoDebito.getSituacao().getValue());
    dto.setSituacaoDetalhada(contenciosoDebito.getSituacaoDetalhada());
    dto.setIdDebito(contenciosoDebito.getIdDebito());
    dto.setParcelas(contenciosoDebito.getParcelas());
    dto.setTributos(contenciosoDebito.getTributos());
    dto.setValorTotal(contenciosoDebito.getValorTotal());
    dto.setDividaDetalhada(contenciosoDebito.getDividaDetalhada());

    return dto;
  }

  /**
   * Compares tipoCadastro through its value, as the DTO id holds the raw value. This DTO's id, the
   * entity and its getId key must be non-null.
   */
  public boolean equalsToEntity(final ContenciosoDebito entity) {
    // All seven key parts must match, and Objects.equals treats two null parts as equal.
    return Objects.equals(this.getId().getIdContencioso(), entity.getId().getIdContencioso())
        && Objects.equals(this.getId().getEntidade(), entity.getId().getEntidade())
        && Objects.equals(this.getId().getExercicio(), entity.getId().getExercicio())
        && Objects.equals(this.getId().getTipoCadastro(),
            entity.getId().getTipoCadastro().getValue())
        && Objects.equals(this.getId().getCadastroGeral(), entity.getId().getCadastroGeral())
        && Objects.equals(this.getId().getDivida(), entity.getId().getDivida())
        && Objects.equals(this.getId().getSubDivida(), entity.getId().getSubDivida());
  }

  /**
   * Returns false by default, or null only if a setter stored null.
   */
  public Boolean isSelected() {
    return selecionado;
  }

  private ContenciosoDebitosIdDTO id;
  private String situacao;
  private String situacaoDetalhada;
  private Long idDebito;
  private List<ContenciosoDebitoParcela> parcelas = new ArrayList<>();
  /**
   * Starts empty and is not filled by the factory, so it gets values only through its setter.
   */
  private List<CancelamentoDebitoTributoDTO> parcelasParcial = new ArrayList<>();
  private List<DebitoTributo> tributos;
  private BigDecimal valorTotal;
  private Boolean selecionado = Boolean.FALSE;
  private String dividaDetalhada;
}
