/*
 * Maps an owner between its API shape and the Proprietario entity, field by field in both
 * directions. toEntity also converts the nested person and title document, and from does the
 * reverse, so each direction depends on the matching converters of PessoaDTO and
 * DocumentoTitularidade.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.DocumentoTitularidade;
import br.com.ralronex.tributos.domain.DocumentoTitularidadeDominio;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.Vinculo;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

@Data
public class ProprietarioDTO {

  private Long id;

  private PessoaDTO pessoa;

  /**
   * Defaults to FALSE, but from overwrites it with whatever the entity holds, including null.
   */
  private Boolean principal = Boolean.FALSE;

  private Vinculo vinculo;

  private BigDecimal percentual = BigDecimal.ZERO;

  private Boolean coResponsavelPrincipal = Boolean.FALSE;

  private LocalDate dataAquisicao;

  private DocumentoTitularidade documentoTitularidade;

  public Proprietario toEntity() {
    Proprietario proprietario = new Proprietario();

    proprietario.setId(this.getId());
    // Requires pessoa to be set, because its own toEntity is called without a null check.
    proprietario.setPessoa(getPessoa().toEntity());
    proprietario.setPrincipal(this.getPrincipal());
    proprietario.setVinculo(this.getVinculo());
    proprietario.setPercentual(this.getPercentual());
    proprietario.setCoResponsavelPrincipal(this.getCoResponsavelPrincipal());
    proprietario.setDataAquisicao(this.getDataAquisicao());
    // A missing title document stays null on the entity instead of failing the conversion.
    proprietario.setDocumentoTitularidade(Optional.ofNullable(this.getDocumentoTitularidade())
        .map(DocumentoTitularidade::toEntity).orElse(null));

    return proprietario;
  }

  public static ProprietarioDTO from(Proprietario entity) {
    ProprietarioDTO dto = new ProprietarioDTO();

    dto.setId(entity.getId());
    dto.setPessoa(PessoaDTO.from(entity.getPessoa()));
    dto.setPrincipal(entity.getPrincipal());
    dto.setVinculo(entity.getVinculo());
    dto.setPercentual(entity.getPercentual());
    dto.setCoResponsavelPrincipal(entity.getCoResponsavelPrincipal());
    dto.setDataAquisicao(entity.getDataAquisicao());
    // The entity holds a domain record, so only its id is read and turned back into the
    // DocumentoTitularidade value through fromValue.
    dto.setDocumentoTitularidade(
        Optional.ofNullable(entity.getDocumentoTitularidade()).map(DocumentoTitularidadeDominio::getId)
            .map(DocumentoTitularidade::fromValue)
            .orElse(null));

    return dto;
  }
}
