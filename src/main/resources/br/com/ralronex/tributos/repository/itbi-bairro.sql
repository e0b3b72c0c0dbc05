-- Bairros (bairro bar) para a integração do ITBI: identificador, código, descrição e cidade. O chamador pode
-- acrescentar joins com cidade/entidade e um WHERE, por isso o texto termina no FROM.
SELECT bar.idkey             AS "id",
       bar.bairro            AS "codigo",
       bar.descricao         AS "descricao",
       bar.cidade            AS "cidade"
  FROM bairro bar
