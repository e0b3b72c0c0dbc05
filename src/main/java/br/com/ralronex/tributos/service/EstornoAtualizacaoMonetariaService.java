/*
 * Exposes the generic CRUD operations inherited from CrudService for EstornoAtualizacaoMonetaria
 * entities keyed by Long, and adds no behaviour of its own.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.parcelamento.EstornoAtualizacaoMonetaria;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class EstornoAtualizacaoMonetariaService extends CrudService<EstornoAtualizacaoMonetaria, Long>     {


}
