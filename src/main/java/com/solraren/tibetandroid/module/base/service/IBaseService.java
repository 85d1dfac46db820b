package com.solraren.tibetandroid.module.base.service;

import java.util.List;

/**
 * 数据库service
 */

public interface IBaseService<T> {

	// 清空表记录
	public boolean clearTable();

	// 清空表同时删除自增长id
	public boolean clearTableZero();

	// 查看表中个数条记录
	public Long getCount();
	
	// 增加单个pojo
	public boolean addOrUpdateObj(T t);

	// 增加pojo集合
	public boolean addOrUpdateList(List<T> data);

	// 删除表内某条记录
	public boolean delete(T t);

	/**
	 * 查询对象
	 * 
	 * @param pk
	 * @return
	 */
	public T queryObj(String pk) ;

	/**
	 * 查询全部
	 * 
	 * @return
	 */
	public List<T> queryAll() ;

}
