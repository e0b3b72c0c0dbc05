/*
 * Spring service for CNAB240FormaCadastroTitulo keyed by Long; it declares no members and relies
 * entirely on ReadOnlyService.
 */
package br.com.ralronex.tributos.service.cnab240;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.cnab240.CNAB240FormaCadastroTitulo;

import org.springframework.stereotype.Service;

@Service
public class CNAB240FormaCadastroTituloService extends ReadOnlyService<CNAB240FormaCadastroTitulo, Long> {}
