/*
 * Spring-managed service exposing IssRegimeEspecialTributacaoXsd records with Long ids through the
 * inherited ReadOnlyService operations.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.mobiliario.IssRegimeEspecialTributacaoXsd;

import org.springframework.stereotype.Service;

@Service
public class IssRegimeEspecialTributacaoService
    extends ReadOnlyService<IssRegimeEspecialTributacaoXsd, Long> {}
