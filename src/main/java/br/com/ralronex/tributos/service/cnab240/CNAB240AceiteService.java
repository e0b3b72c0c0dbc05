/*
 * Spring service for CNAB240Aceite keyed by String; it adds nothing to what ReadOnlyService
 * provides.
 */
package br.com.ralronex.tributos.service.cnab240;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.cnab240.CNAB240Aceite;

import org.springframework.stereotype.Service;

@Service
public class CNAB240AceiteService extends ReadOnlyService<CNAB240Aceite, String> {}
