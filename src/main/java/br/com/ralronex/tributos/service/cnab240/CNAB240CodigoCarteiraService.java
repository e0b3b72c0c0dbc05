/*
 * Spring service for CNAB240CodigoCarteira keyed by Long; it declares no members beyond what
 * ReadOnlyService provides.
 */
package br.com.ralronex.tributos.service.cnab240;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoCarteira;

import org.springframework.stereotype.Service;

@Service
public class CNAB240CodigoCarteiraService extends ReadOnlyService<CNAB240CodigoCarteira, Long> {}
