package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.BoletoManual;
import br.com.ralronex.tributos.domain.BoletoManualID;

import org.springframework.stereotype.Service;

/**
 * Records of boletos issued by hand (special boletos): new due date, reason, process and notes of
 * each one.
 */
@Service
public class BoletoManualService extends CrudService<BoletoManual, BoletoManualID> {
}
