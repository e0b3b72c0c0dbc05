/*
 * Works out a document's expiry date from its type's validity mode. In the by-type mode the type's
 * own settings apply, in the by-purpose mode the purpose's settings apply, and any other mode
 * gives no expiry (null). Day counts are added to today's date.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.DocumentoFinalidade;
import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.TipoValidadeDocumento;
import br.com.ralronex.tributos.exception.DocumentoValidadeException;

import java.time.LocalDate;
import java.util.Objects;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CalculaValidadeDocumentoService {

  public LocalDate calculaDataValidade(final DocumentoTipo tipoDocumento, final DocumentoFinalidade documentoFinalidade) {
    if (TipoValidadeDocumento.POR_TIPO_DOCUMENTO.equals(tipoDocumento.getValidade())) {
      return getDataValidade(tipoDocumento.getValidadeDia(), tipoDocumento.getValidadeData());
    }
    if (TipoValidadeDocumento.POR_FINALIDADE.equals(tipoDocumento.getValidade())) {
      // In by-purpose mode a missing purpose is a client error (BAD_REQUEST), since no settings
      // exist to read.
      if (Objects.isNull(documentoFinalidade)) {
        throw new DocumentoValidadeException(HttpStatus.BAD_REQUEST, "Finalidade não configurada no tipo de documento");
      }
      return getDataValidade(documentoFinalidade.getValidadeDia(), documentoFinalidade.getValidadeData());
    }
    return null;
  }

  /**
   * A day count takes precedence over a fixed date. Example: validadeDia 30 gives today plus 30
   * days, even if a date is also set. With neither set, it throws BAD_REQUEST. The current date
   * uses the system default time zone.
   */
  private LocalDate getDataValidade(final Integer validadeDia, final LocalDate validadeData) {
    LocalDate dataEmissao = LocalDate.now();
    if (Objects.nonNull(validadeDia)) {
      return dataEmissao.plusDays(validadeDia);
    }
    if (Objects.nonNull(validadeData)) {
      return validadeData;
    }
    throw new DocumentoValidadeException(HttpStatus.BAD_REQUEST, "Validade do tipo documento não configurado");
  }

}
